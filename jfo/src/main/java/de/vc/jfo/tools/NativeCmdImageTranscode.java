package de.vc.jfo.tools;

import de.vc.io.StreamUtil;
import de.vc.jfo.env.JFOConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * <CODE>NativeCmdImageTranscode</CODE> transcodes an image using an external
 * program (Command-line).
 */

public class NativeCmdImageTranscode extends ImageTranscoder {
	private String[] inputFormats;
	private String outputFormat;
	private String command;

	/**
	 * Construct a new ImageTranscoder
	 *
	 * @param inputFormat  any input format accepted by the command line
	 * @param outputFormat any output format accepted by the command line
	 * @param cmd          the command, with '?I' and '?O' as file placeholders
	 */
	public NativeCmdImageTranscode(String inputFormat, String outputFormat,
	                               String cmd) {
		this(new String[]{inputFormat}, outputFormat, cmd);
	}

	/**
	 * Construct a new ImageTranscoder
	 *
	 * @param inputFormats array of valid input formats
	 * @param outputFormat any output format accepted by the command line
	 * @param cmd          the command, with '?I' and '?O' as file placeholders
	 */
	public NativeCmdImageTranscode(String[] inputFormats, String outputFormat,
	                               String cmd) {
		this.inputFormats = inputFormats;
		this.outputFormat = outputFormat;
		this.command = cmd;
	}

	/**
	 * @return the output graphics format
	 */
	@Override
	public String getOutputFormat() {
		return this.outputFormat;
	}

	@Override
	public String[] getInputFormats() {
		return this.inputFormats;
	}

	/**
	 * @return the conversion command as set by the constructor
	 */
	public String getCommand() {
		return this.command;
	}

	/**
	 * @return iff input and output file extensions and the conversion command
	 * have been set
	 */
	@Override
	public boolean isReady() {
		return this.command != null && this.inputFormats != null &&
				this.inputFormats.length > 0 && this.outputFormat != null;
	}

	@Override
	public String toString() {
		return "Native command:" + this.getCommand();
	}

	/**
	 * Converts <CODE>inputFile</CODE> to <CODE>outputFile</CODE>.<BR> The
	 * method replaces '?I' with the input file name and '?O' with the output
	 * file name on the command line. If tags could not be replaced, conversion
	 * may fail.
	 */
	@Override
	protected synchronized void doTranscode(String inputFile, String outputFile,
	                                        ImageMetaData descriptor) throws IOException {
		// replace i and o by the actual file names
		StringTokenizer st = new StringTokenizer(this.command, "?");
		// The command is split on '?'. The first character of each later piece selects the
		// replacement, case-insensitively, and the rest is copied. Example: "convert ?I ?O" gives
		// "convert in.png out.pdf". Any other letter after '?' is dropped together with the '?'. A
		// '?' at the very start is skipped by StringTokenizer, so its letter is copied literally.
		StringBuffer cmd = new StringBuffer();
		if (st.hasMoreTokens()) {
			cmd.append(st.nextToken());
		}
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.length() < 1) {
				continue;
			}
			switch (s.charAt(0)) {
				case 'i':
				case 'I':
					cmd.append(inputFile); // Input file
					break;
				case 'o':
				case 'O':
					cmd.append(outputFile); // Output file
					break;
			}
			cmd.append(s.substring(1));
		}
		// Start external converter application and wait for the result
		try {
			// The command is split on whitespace, so a file path that contains spaces becomes
			// several arguments. Declaring the method synchronized allows only one conversion per
			// instance at a time. The converter's output is discarded, so it cannot fill a pipe and
			// block the converter, and its input is closed.
			Process p = new ProcessBuilder(cmd.toString().trim().split("\\s+"))
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			p.getOutputStream().close();
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while converting picture");
		} catch (IOException e) {
			JFOConfig.instance().getLogger().error("IOException while converting " +
					"picture", e);
		}
	}

	@Override
	protected void doTranscode(InputStream input, OutputStream destination,
	                           ImageMetaData descriptor) throws IOException {
		// Create a temporary file
		File tempFile = null;
		try {
			// deleteOnExit backs up the delete in the finally block, in case that delete fails.
			tempFile =
					File.createTempFile("jfo-image", '.' + this.getOutputFormat());
			tempFile.deleteOnExit();
			// Write data to temp file
			OutputStream out = new FileOutputStream(tempFile);
			out = new BufferedOutputStream(out);
			try {
				StreamUtil.pipe(input, out);
			} finally {
				out.close();
			}
			// Transcode the file (no cache!)
			String convertedFile =
					this.transcodeFile(tempFile.toString(), false, descriptor);
			// Write the generated file to the output stream
			InputStream is = new FileInputStream(convertedFile);
			is = new BufferedInputStream(is);
			try {
				StreamUtil.pipe(is, destination);
			} finally {
				is.close(); // We don't need the file anymore
			}
		} catch (IOException ex) {
			// After an error, destination may hold partial data, so the error is passed on.
			JFOConfig.instance().getLogger().error("Couldn't convert an image file",
					ex);
			throw ex;
		} finally {
			// Clean up temp file
			try {
				// If createTempFile throws, tempFile is still null. The resulting
				// NullPointerException is swallowed here.
				tempFile.delete();
			} catch (Exception ex) {
			}
		}
	}
}
