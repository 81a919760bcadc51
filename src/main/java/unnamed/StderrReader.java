/*
 * Drains the shell's error stream line by line on its own thread, posting each line to
 * GpsIndicator.textHandler as a message with what 0 and the line under bundle key "e". Lines are
 * dropped while that handler is null. The loop ends at end of stream or on any exception, and the
 * reader is closed.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class StderrReader implements Runnable {
	final ShellDialog shell;
	final Process process;
	StderrReader(final ShellDialog shell, final Process process)
	{
		this.shell = shell;
		this.process = process;
	}
	public final void run()
	{
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while (true)
			{
				// readLine strips the line terminator and returns null once the process's error
				// stream is closed.
				final String s = bufferedReader.readLine();
				if (s == null)
				{
					break;
				}
				if (GpsIndicator.textHandler != null)
				{
					Message message = Message.obtain(GpsIndicator.textHandler, 0);
					final Bundle data = new Bundle();
					data.putCharSequence("e", s);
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
