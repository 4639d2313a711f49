/*
 * Opens folders in the desktop file manager, reveals a file in its folder, and shows a single-file
 * open dialog, choosing the mechanism from the os.name property. Paths are made absolute and
 * normalized before use, and missing input or an unsupported platform surfaces as IOException. On
 * Windows the dialog is a PowerShell script passed Base64-encoded, on macOS it is an AWT
 * FileDialog, and elsewhere it is a Swing JFileChooser. Each chooser returns empty when the user
 * cancels.
 */
package dev.ilove.modelopener.client.util;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

public final class SystemOpenHelper {
	private SystemOpenHelper() {
	}

	/**
	 * Requires an existing directory. Windows always uses explorer.exe; elsewhere Desktop.open is
	 * preferred, then open on macOS or xdg-open on Linux or Unix. Started processes are not waited
	 * on, so errors inside the file manager are not reported here.
	 */
	public static void openDirectory(Path directory) throws IOException {
		if (directory == null) {
			throw new IOException("Directory path is null.");
		}

		Path normalized = directory.toAbsolutePath().normalize();
		if (!Files.isDirectory(normalized)) {
			throw new IOException("Directory does not exist: " + normalized);
		}

		if (isWindows()) {
			new ProcessBuilder("explorer.exe", normalized.toString()).start();
			return;
		}

		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(normalized.toFile());
			return;
		}

		if (isMac()) {
			new ProcessBuilder("open", normalized.toString()).start();
			return;
		}

		if (isLinux()) {
			new ProcessBuilder("xdg-open", normalized.toString()).start();
			return;
		}

		throw new IOException("No file manager integration is available for this platform.");
	}

	/**
	 * On Windows, Explorer's /select, switch highlights the file itself. Other platforms open only
	 * the parent directory, with no selection.
	 */
	public static void revealFile(Path file) throws IOException {
		if (file == null) {
			throw new IOException("File path is null.");
		}

		Path normalized = file.toAbsolutePath().normalize();
		if (!Files.exists(normalized)) {
			throw new IOException("File does not exist: " + normalized);
		}

		if (isWindows()) {
			new ProcessBuilder("explorer.exe", "/select,", normalized.toString()).start();
			return;
		}

		Path parent = normalized.getParent();
		if (parent == null) {
			throw new IOException("File has no parent directory: " + normalized);
		}

		openDirectory(parent);
	}

	/**
	 * A headless JVM throws before any dialog is attempted.
	 */
	public static Optional<Path> chooseFile(Path currentDirectory, String title) throws IOException {
		if (GraphicsEnvironment.isHeadless()) {
			throw new IOException("File chooser is not available in headless mode.");
		}

		if (isWindows()) {
			return chooseFileWindows(currentDirectory, title);
		}

		if (isMac()) {
			return chooseFileNative(currentDirectory, title);
		}

		return chooseFileSwing(currentDirectory, title);
	}

	/**
	 * A non-directory path starts the dialog in its parent with its file name prefilled. For
	 * example, C:\tools\app.exe opens in C:\tools with app.exe filled in.
	 */
	private static Optional<Path> chooseFileWindows(Path currentDirectory, String title) throws IOException {
		String initialDirectory = "";
		String initialFileName = "";

		if (currentDirectory != null) {
			Path normalized = currentDirectory.toAbsolutePath().normalize();
			if (Files.isDirectory(normalized)) {
				initialDirectory = normalized.toString();
			} else {
				Path parent = normalized.getParent();
				if (parent != null) {
					initialDirectory = parent.toString();
				}
				initialFileName = normalized.getFileName().toString();
			}
		}

		// Values are placed inside single-quoted PowerShell strings, where doubling a quote is the
		// only escape needed. The dialog filters to .exe files with an All files choice, and it
		// prints the chosen path as UTF-8 only when the user clicks OK.
		String script = """
			Add-Type -AssemblyName System.Windows.Forms
			$dialog = New-Object System.Windows.Forms.OpenFileDialog
			$dialog.Title = '%s'
			$dialog.Filter = 'Executable files (*.exe)|*.exe|All files (*.*)|*.*'
			$dialog.CheckFileExists = $true
			$dialog.Multiselect = $false
			$dialog.RestoreDirectory = $true
			$dialog.InitialDirectory = '%s'
			$dialog.FileName = '%s'
			if ($dialog.ShowDialog() -eq [System.Windows.Forms.DialogResult]::OK) {
				[Console]::OutputEncoding = [System.Text.Encoding]::UTF8
				Write-Output $dialog.FileName
			}
			""".formatted(
			escapePowerShellSingleQuoted(title == null ? "" : title),
			escapePowerShellSingleQuoted(initialDirectory),
			escapePowerShellSingleQuoted(initialFileName));

		// PowerShell's -EncodedCommand expects Base64 of UTF-16LE text.
		String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
		// -STA runs PowerShell in a single-threaded apartment, which Windows Forms dialogs
		// require, and -NoProfile skips user profile scripts.
		Process process = new ProcessBuilder(
			"powershell.exe",
			"-NoProfile",
			"-STA",
			"-ExecutionPolicy",
			"Bypass",
			"-EncodedCommand",
			encoded)
			.start();

		String stdout;
		try {
			// stdout is read to the end before stderr and before waitFor, so this call blocks
			// until the dialog closes. A non-zero exit reports stderr, or the exit code when
			// stderr is empty.
			stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			String stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new IOException(stderr.isBlank() ? "Windows file chooser exited with code " + exitCode : stderr);
			}
		} catch (InterruptedException exception) {
			// The interrupt flag is restored before wrapping the exception, so callers can still
			// observe it.
			Thread.currentThread().interrupt();
			throw new IOException("Windows file chooser was interrupted.", exception);
		}

		if (stdout.isBlank()) {
			return Optional.empty();
		}

		return Optional.of(Path.of(stdout).toAbsolutePath().normalize());
	}

	/**
	 * FileDialog is modal, so setVisible blocks until the user closes it; on cancel, getFile
	 * returns null.
	 */
	private static Optional<Path> chooseFileNative(Path currentDirectory, String title) {
		FileDialog dialog = new FileDialog((Frame) null, title == null ? "" : title, FileDialog.LOAD);
		if (currentDirectory != null) {
			Path normalized = currentDirectory.toAbsolutePath().normalize();
			if (Files.isDirectory(normalized)) {
				dialog.setDirectory(normalized.toString());
			} else {
				Path parent = normalized.getParent();
				if (parent != null) {
					dialog.setDirectory(parent.toString());
				}
				dialog.setFile(normalized.getFileName().toString());
			}
		}

		dialog.setVisible(true);

		String directory = dialog.getDirectory();
		String file = dialog.getFile();
		dialog.dispose();

		if (directory == null || file == null || file.isBlank()) {
			return Optional.empty();
		}

		return Optional.of(Path.of(directory, file).toAbsolutePath().normalize());
	}

	/**
	 * A failure to set the look and feel is ignored, leaving the default Swing look.
	 */
	private static Optional<Path> chooseFileSwing(Path currentDirectory, String title) throws IOException {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ignored) {
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title == null ? "" : title);
		if (currentDirectory != null) {
			Path normalized = currentDirectory.toAbsolutePath().normalize();
			if (Files.isDirectory(normalized)) {
				chooser.setCurrentDirectory(normalized.toFile());
			} else {
				Path parent = normalized.getParent();
				if (parent != null) {
					chooser.setCurrentDirectory(parent.toFile());
				}
				chooser.setSelectedFile(normalized.toFile());
			}
		}

		// A null parent centers the dialog. Any result other than approve, or no selected file,
		// gives empty.
		int selection = chooser.showOpenDialog(null);
		if (selection != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return Optional.empty();
		}

		return Optional.of(chooser.getSelectedFile().toPath().toAbsolutePath().normalize());
	}

	private static String escapePowerShellSingleQuoted(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
	}

	private static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
	}

	private static boolean isLinux() {
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		return osName.contains("linux") || osName.contains("unix");
	}
}
