/*
 * Small JavaFX helpers that find a node by id in a scene, set an alert window's icon, and turn a
 * throwable's stack trace into a read-only, wrapping text area.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public final class JavaFXUtilities {

    @SuppressWarnings("unchecked")
    public static <T extends Node> T require(Scene scene, String id) {
        // Looks the node up with a CSS id selector. A missing node throws a NullPointerException
        // that names the id, and because the cast is unchecked, a wrong node type fails only where
        // the caller assigns it.
        return (T) Objects.requireNonNull(scene.lookup("#" + id), "No node with id " + id);
    }

    public static void setAlertIcon(Alert alert, Image icon) {
        ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(icon);
    }

    public static Node getExpandableExceptionPane(Throwable t) {
        StringWriter stackTrace = new StringWriter();
        t.printStackTrace(new PrintWriter(stackTrace));

        TextArea textArea = new TextArea(stackTrace.toString());
        textArea.setEditable(false);
        textArea.setWrapText(true);
        return textArea;
    }

    private JavaFXUtilities() {}
}
