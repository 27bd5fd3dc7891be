package it.belvavo.pixelmoninstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.belvavo.pixelmoninstaller.data.PackageDescriptor;
import it.belvavo.pixelmoninstaller.utils.JsonUtilities;
import it.belvavo.pixelmoninstaller.utils.LauncherUtilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the real InstallerApplication on the FX thread (needs a display: the README runs the tests under xvfb-run). */
class InstallerApplicationTest {

    /**
     * The expected headers come from the Locale.ITALY bundle, so they match only if the
     * application shows text from that same bundle.
     */
    private static final ResourceBundle LANGUAGE = ResourceBundle.getBundle("messages", Locale.ITALY);

    private static StandInServer server;
    private static Stage stage;

    @TempDir
    Path gamePath;

    @BeforeAll
    static void startApplication() throws Exception {
        // Started before the application, which the first test expects to show the profile name
        // served from versions.json.
        server = new StandInServer();
        CompletableFuture<Void> started = new CompletableFuture<>();
        // The callback runs on the FX thread once the toolkit is up. Waiting for it keeps the
        // later runLater calls from running before startup ends.
        Platform.startup(() -> started.complete(null));
        started.get(30, TimeUnit.SECONDS);
        stage = onFx(() -> {
            Stage applicationStage = new Stage();
            new InstallerApplication().start(applicationStage);
            return applicationStage;
        });
    }

    @AfterAll
    static void stop() {
        Platform.exit();
        server.close();
    }

    @Test
    void showsTheServedProfileAndRefusesAnEmptyProfileName() throws Exception {
        PackageDescriptor versions = PackageDescriptor.fromJson(JsonUtilities.readJson(StandInServer.FOLDER.resolve("versions.json")));
        TextField profileNameField = (TextField) stage.getScene().lookup("#profile_name_field");
        TextField pathField = (TextField) stage.getScene().lookup("#path_field");
        Button installButton = (Button) stage.getScene().lookup("#install_button");
        assertEquals(versions.getVersions().get(versions.getSuggested()).getProfile().getName(), onFx(profileNameField::getText));
        assertEquals(LauncherUtilities.getDefaultGameFolder().toAbsolutePath().toString(), onFx(pathField::getText));

        // Clearing the name, pointing the path at the empty temp folder and pressing install all
        // happen in one runLater, so they run in order before the alert is searched for.
        Platform.runLater(() -> {
            profileNameField.setText("");
            pathField.setText(gamePath.toString());
            installButton.fire();
        });
        assertEquals(LANGUAGE.getString("error.invalid_fields_header"), answerAlert(ButtonType.OK));

        // After the refused install, the button is usable again and nothing has been written to
        // the game folder.
        assertFalse(onFx(installButton::isDisabled));
        try(Stream<Path> files = Files.list(gamePath)) {
            assertEquals(0, files.count());
        }
    }

    @Test
    void closingTheWindowAsksFirst() throws Exception {
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals(LANGUAGE.getString("messages.stopping_installation_header"), answerAlert(ButtonType.CANCEL));

        // Cancelling the stop question leaves the shared window open for the other tests.
        assertTrue(onFx(stage::isShowing));
    }

    /** Waits for the alert that the window shows, presses its button and returns its header. */
    private static String answerAlert(ButtonType button) throws Exception {
        // Polls up to 100 times, 100 ms apart, about ten seconds in all. Each poll runs on the FX
        // thread, takes the first window other than the stage whose root is a DialogPane, fires
        // the given button and returns the header.
        for(int attempt = 0; attempt < 100; attempt++) {
            String header = onFx(() -> Window.getWindows().stream()
                    .filter(window -> window != stage && window.getScene().getRoot() instanceof DialogPane)
                    .map(window -> (DialogPane) window.getScene().getRoot())
                    .findFirst()
                    .map(alert -> {
                        ((Button) alert.lookupButton(button)).fire();
                        return alert.getHeaderText();
                    }).orElse(null));
            if(header != null)
                return header;
            Thread.sleep(100);
        }
        throw new AssertionError("No alert was shown");
    }

    /**
     * Runs the action on the FX thread and blocks for up to 30 seconds. An exception thrown there
     * comes back wrapped in an ExecutionException, and a stuck FX thread ends in a
     * TimeoutException.
     */
    private static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch(Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}
