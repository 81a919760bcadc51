/*
 * Drains the shell's standard output on its own thread, posting each chunk to
 * GpsIndicator.textHandler as a message with what 0 and the text under bundle key "o". Chunks are
 * dropped while that handler is null, and reading stops at end of stream or on any exception.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class StdoutReader implements Runnable {
	final ShellDialog shell;
	final Process process;
	StdoutReader(final ShellDialog shell, final Process process)
	{
		this.shell = shell;
		this.process = process;
	}
	public final void run()
	{
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final char[] buffer = new char[100];
			int lineCount = 0;
			int len;
			while (true)
			{
				lineCount++;
				// Reads raw chunks of up to 100 characters rather than lines, so a prompt without
				// a trailing newline is still posted at once.
				len = bufferedReader.read(buffer, 0, 100);
				if (len == 0)
				{
					continue;
				}
				else if (len == -1)
				{
					break;
				}
				final String s = new String(buffer, 0, len);
				new StringBuilder( "[line " ).append(lineCount).append("]: -->").append(s).append("<--");
				if (GpsIndicator.textHandler != null)
				{
					Message message = Message.obtain(GpsIndicator.textHandler, 0);
					final Bundle data = new Bundle();
					data.putCharSequence("o", s);
					message.setData(data);
					if (message != null)
					{
						message.sendToTarget();
					}
				}
			}
		}
		catch (Exception ioe)
		{
		}
		finally
		{
			if (bufferedReader != null)
			{
				try { bufferedReader.close(); } catch (final Exception e) {}
			}
		}
	}
}
