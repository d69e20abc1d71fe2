/*
 * Stand-in for the libsuperuser library, which no package registry serves: only the members this
 * app calls. It runs the commands through the machine's real `su` binary.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Shell {

	public static class SU {

		/**
		 * Runs the command in a root shell and returns its output lines, or null when su could
		 * not be started.
		 */
		public static List<String> run(String command) {
			try {
				// The returned lines here include the command's stderr, because it is merged into
				// stdout, unlike libsuperuser's SU.run, which returns only stdout.
				Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
				OutputStream stdin = process.getOutputStream();
				stdin.write((command + "\nexit\n").getBytes("UTF-8"));
				stdin.close();
				List<String> lines = new ArrayList<String>();
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				for (String line = out.readLine(); line != null; line = out.readLine())
					lines.add(line);
				process.waitFor();
				return lines;
			} catch (IOException | InterruptedException e) {
				return null;
			}
		}

		/**
		 * True when su starts and its shell runs as uid 0.
		 */
		public static boolean available() {
			List<String> lines = run("id");
			if (lines != null)
				for (String line : lines)
					if (line.contains("uid=0"))
						return true;
			return false;
		}
	}
}
