/*
 * JavaFX entry point for the installer. It loads the Italian message bundle, the stylesheet and
 * installer.properties, fetches the package descriptor JSON from the configured URL and picks the
 * suggested version before building the form from FXML. The install button checks the profile name
 * and folder, locks the form, shows an info alert and runs InstallTask on a new thread. That
 * thread reports status and progress back to the FX thread through Platform.runLater. Success and
 * failure both end with an alert and then exit, and closing the window first asks for
 * confirmation.
 */
package it.belvavo.pixelmoninstaller;

import it.belvavo.pixelmoninstaller.data.PackageDescriptor;
import it.belvavo.pixelmoninstaller.data.PackageVersion;
import it.belvavo.pixelmoninstaller.utils.IStatusListener;
import it.belvavo.pixelmoninstaller.utils.JavaFXUtilities;
import it.belvavo.pixelmoninstaller.utils.JsonUtilities;
import it.belvavo.pixelmoninstaller.utils.LauncherUtilities;
import it.belvavo.pixelmoninstaller.utils.ResourcesUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.json.JSONObject;

public class InstallerApplication extends Application {

    @Override
    public void start(Stage stage) throws Exception {

        /* RESOURCES SETUP */
        ResourceBundle language = ResourceBundle.getBundle("messages", Locale.ITALY);
        // This URL string is added to the scene and to every alert's dialog pane so all windows
        // share one stylesheet.
        String theme = ResourcesUtilities.requireResource("/style.css").toExternalForm();
        Properties settings = ResourcesUtilities.requireProperties("/installer.properties");
        PackageDescriptor versions;

        /* STEP 0 (DOWNLOADING JSON INSTALLER DATA) */
        try {
            // Any failure while fetching or parsing the descriptor shows an error alert and exits
            // before the window is built; the return keeps versions definitely assigned after the
            // try.
            JSONObject json = JsonUtilities.readJsonFromUrl(new URL(settings.getProperty("version_download_url")));
            versions = PackageDescriptor.fromJson(json);
        } catch(Exception e) {
            e.printStackTrace();
            Alert alert = new Alert(Alert.AlertType.ERROR);
            JavaFXUtilities.setAlertIcon(alert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
            alert.setTitle(language.getString("error.servers_unreachable"));
            alert.setHeaderText(language.getString("error.exception_during_app_start"));
            alert.setContentText(language.getString("error.versions_server_unavailable"));
            alert.getDialogPane().setExpandableContent(JavaFXUtilities.getExpandableExceptionPane(e));
            alert.getDialogPane().getStylesheets().add(theme);
            alert.showAndWait();
            Platform.exit();
            return;
        }
        // The suggested key selects one entry of the versions map; if it is missing,
        // requireNonNull throws and start aborts.
        PackageVersion version = Objects.requireNonNull(versions.getVersions().get(versions.getSuggested()));

        /* LOADING VISUALS */
        Parent model = FXMLLoader.load(ResourcesUtilities.requireResource("/installer-frame.fxml"));
        Scene scene = new Scene(model);
        scene.getStylesheets().add(theme);
        ImageView logoImage = JavaFXUtilities.require(scene, "logo_image");
        TextField profileNameField = JavaFXUtilities.require(scene, "profile_name_field");
        TextField pathField = JavaFXUtilities.require(scene, "path_field");
        Button pathButton = JavaFXUtilities.require(scene, "path_button");
        Button installButton = JavaFXUtilities.require(scene, "install_button");
        ProgressBar installProgressBar = JavaFXUtilities.require(scene, "install_progress_bar");
        Label statusLabel = JavaFXUtilities.require(scene, "status_label");

        logoImage.setImage(new Image(ResourcesUtilities.requireResourceAsStream("/logo.png")));
        installProgressBar.setProgress(0.0);
        pathField.setText(LauncherUtilities.getDefaultGameFolder().toAbsolutePath().toString());
        profileNameField.setText(version.getProfile().getName());
        // Fires on both gaining and losing focus, trimming the text each time.
        profileNameField.focusedProperty().addListener((observable, oldValue, newValue) -> profileNameField.setText(profileNameField.getText().trim()));

        pathButton.setOnAction(event -> {
            /* FILE CHOOSER SETTINGS */
            DirectoryChooser directoryChooser = new DirectoryChooser();
            // Blocks until the user picks a folder; a cancelled dialog returns null and leaves the
            // current path unchanged.
            File selectedDirectory = directoryChooser.showDialog(stage);

            if(selectedDirectory == null)
                return;

            pathField.setText(selectedDirectory.getAbsolutePath());
        });

        installButton.setOnAction(event -> {

            /* CHECKING FIELDS */
            String profileName = profileNameField.getText().trim();
            String gamePath = pathField.getText();

            {
                // Case-insensitive ASCII letters, digits, hyphen, underscore and whitespace only.
                // For example, "Pixelmon 2" passes, while "Pixel.mon" fails on the dot, and
                // accented letters also fail.
                if(
                    profileName.isEmpty() ||
                    !profileName.matches("(?i)^[a-z\\d\\-_\\s]+$")
                ) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    JavaFXUtilities.setAlertIcon(alert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
                    alert.setTitle(language.getString("error.invalid_fields_title"));
                    alert.setHeaderText(language.getString("error.invalid_fields_header"));
                    alert.setContentText(language.getString("error.non_alphanumeric_username"));
                    alert.getDialogPane().getStylesheets().add(theme);
                    alert.showAndWait();
                    return;
                }
            }

            /* CHECKING GAME PATH */
            try {
                // Paths.get throws InvalidPathException for malformed text; that lands in the
                // catch below, which shows the exception in an expandable pane.
                if(!Files.isDirectory(Paths.get(gamePath))) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    JavaFXUtilities.setAlertIcon(alert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
                    alert.setTitle(language.getString("error.invalid_fields_title"));
                    alert.setHeaderText(language.getString("error.invalid_fields_header"));
                    alert.setContentText(language.getString("error.installation_folder_not_exists"));
                    alert.getDialogPane().getStylesheets().add(theme);
                    alert.showAndWait();
                    return;
                }
            } catch(Throwable t) {
                t.printStackTrace();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                JavaFXUtilities.setAlertIcon(alert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
                alert.setTitle(language.getString("error.invalid_fields_title"));
                alert.setHeaderText(language.getString("error.invalid_fields_header"));
                alert.setContentText(language.getString("error.exception_during_game_folder_checking"));
                alert.getDialogPane().setExpandableContent(JavaFXUtilities.getExpandableExceptionPane(t));
                alert.getDialogPane().getStylesheets().add(theme);
                alert.showAndWait();
                return;
            }

            /* DISABLING FIELDS */
            profileNameField.setDisable(true);
            pathField.setDisable(true);
            pathButton.setDisable(true);
            installButton.setDisable(true);

            /* PROMPTING THE INSTALL ALERT */
            Alert installAlert = new Alert(Alert.AlertType.INFORMATION);
            JavaFXUtilities.setAlertIcon(installAlert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
            installAlert.setTitle(language.getString("messages.install_alert_title"));
            installAlert.setHeaderText(language.getString("messages.install_alert_header"));
            installAlert.setContentText(language.getString("messages.install_alert_content"));
            installAlert.getDialogPane().getStylesheets().add(theme);
            // show rather than showAndWait, so the handler returns and the thread starts; the
            // result handlers close this alert later.
            installAlert.show();

            /* STARTING STEP 1 (INSTALLATION) */
            version.getProfile().setName(profileName);
            // Runs the install off the FX thread so the window keeps repainting; the UI is touched
            // from here only through Platform.runLater.
            new Thread(() -> {
                InstallTask installTask = null;
                try {
                    installTask = new InstallTask(version, Paths.get(gamePath), new IStatusListener() {

                        @Override
                        public void setStatus(String status, String... arguments) {
                            // The key is prefixed with "status." and filled with the arguments,
                            // e.g. setStatus("mods.download", "X") formats status.mods.download
                            // with {0} = X; the cast passes the array as the varargs itself.
                            Platform.runLater(() -> statusLabel.setText(MessageFormat.format(language.getString("status." + status), (Object[]) arguments)));
                        }

                        @Override
                        public void setProgress(float progress) {
                            // The float progress is widened to the double that ProgressBar takes.
                            Platform.runLater(() -> installProgressBar.setProgress(progress));
                        }

                    });
                    installTask.install();
                } catch(Throwable e) {
                    Platform.runLater(() -> {
                        installAlert.close();
                        Alert errorAlert = new Alert(Alert.AlertType.ERROR);
                        JavaFXUtilities.setAlertIcon(errorAlert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
                        errorAlert.setTitle(language.getString("error.error_alert_operation_failed"));
                        errorAlert.setHeaderText(language.getString("error.error_alert_errors_in_installation"));
                        errorAlert.setContentText(language.getString("error.error_alert_notify_belvavo"));
                        errorAlert.getDialogPane().setExpandableContent(JavaFXUtilities.getExpandableExceptionPane(e));
                        errorAlert.getDialogPane().getStylesheets().add(theme);
                        errorAlert.showAndWait();
                        Platform.exit();
                    });
                    return;
                } finally {
                    // Cleanup runs on both outcomes; installTask is null only if the constructor
                    // threw. A cleanup IOException is only printed, so it never replaces the
                    // install result.
                    if(installTask != null) {
                        try {
                            installTask.cleanup();
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after install finished and cleanup ran.
                Platform.runLater(() -> {
                    installAlert.close();
                    Alert successAlert = new Alert(Alert.AlertType.INFORMATION);
                    JavaFXUtilities.setAlertIcon(successAlert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
                    successAlert.setTitle(language.getString("messages.installation_success_title"));
                    successAlert.setHeaderText(language.getString("messages.installation_success_header"));
                    // The trimmed profile name fills {0} of the success message.
                    successAlert.setContentText(MessageFormat.format(language.getString("messages.installation_success_content"), profileName));
                    successAlert.getDialogPane().getStylesheets().add(theme);
                    successAlert.showAndWait();
                    Platform.exit();
                });
            }).start();
        });

        stage.setOnCloseRequest(event -> {
            // Consuming the event keeps the window open unless OK is chosen. Dismissing the dialog
            // yields null, and choosing Cancel also leaves the window open.
            event.consume();
            Alert closeAlert = new Alert(Alert.AlertType.CONFIRMATION);
            JavaFXUtilities.setAlertIcon(closeAlert, new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
            closeAlert.setTitle(language.getString("messages.stopping_installation_title"));
            closeAlert.setHeaderText(language.getString("messages.stopping_installation_header"));
            closeAlert.setContentText(language.getString("messages.stopping_installation_content"));
            closeAlert.getDialogPane().getStylesheets().add(theme);
            ButtonType type = closeAlert.showAndWait().orElse(null);
            if(type == null)
                return;
            if(type == ButtonType.OK) {
                Platform.exit();
                // System.exit ends the JVM right away, which also stops an install thread that is
                // still running.
                System.exit(0);
            }
        });

        stage.getIcons().add(new Image(ResourcesUtilities.requireResourceAsStream("/favicon.png")));
        stage.setScene(scene);
        // A missing property appears as "null" in the title through string concatenation.
        stage.setTitle(settings.getProperty("app_name") + " " + settings.getProperty("app_version"));
        stage.setResizable(false);
        stage.setIconified(false);
        stage.show();

    }

    public static void main(String[] args) {
        // Starts the JavaFX runtime, which creates this class and calls start on the FX
        // application thread.
        launch(args);
    }
}
