/*
 * Stand-in for a native FFmpeg wrapper (not rebuilt here). It hands the work to Debian's ffmpeg
 * and ffprobe programs (package ffmpeg), run as child processes.
 */
package com.yixia.videoeditor.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilityAdapter {
	/** The process of each task id while it runs. */
	private static final HashMap<String, Process> tasks = new HashMap<String, Process>();
	/** Milliseconds of output the current run has written. */
	private static volatile int transTime;

	/**
	 * Runs an ffmpeg command line such as "ffmpeg -i a.MP4 -vcodec copy b.MP4" and blocks until it
	 * ends. Returns ffmpeg's exit code (0 done), or -1 when it could not be run.
	 */
	public static int FFmpegRun(String task, String cmd) {
		List<String> args = split(cmd);
		// Never read the terminal, overwrite outputs without asking, report progress on stdout.
		args.add(1, "-nostdin");
		args.add(2, "-y");
		args.add(3, "-progress");
		args.add(4, "pipe:1");
		transTime = 0;
		ProcessBuilder builder = new ProcessBuilder(args);
		// ffmpeg's log is read along with the progress, so neither pipe fills up.
		builder.redirectErrorStream(true);
		Process process;
		try {
			process = builder.start();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		synchronized (tasks) {
			tasks.put(task, process);
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("out_time_us=")) {
					try {
						transTime = (int) (Long.parseLong(line.substring(12)) / 1000);
					} catch (NumberFormatException e) {
						// "N/A" before the first frame is written
					}
				}
			}
		} catch (IOException e) {
			// FFmpegKill may close the pipe under the reader.
		}
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			return -1;
		} finally {
			synchronized (tasks) {
				tasks.remove(task);
			}
		}
	}

	public static boolean FFmpegIsRunning(String task) {
		synchronized (tasks) {
			Process process = tasks.get(task);
			return process != null && process.isAlive();
		}
	}

	public static void FFmpegKill(String task) {
		synchronized (tasks) {
			Process process = tasks.get(task);
			if (process != null) {
				process.destroy();
			}
		}
	}

	/** Milliseconds of output written so far by the current (or last) run. */
	public static int FFmpegVideoGetTransTime(int flag) {
		return transTime;
	}

	/**
	 * Returns {"duration":"12.500000"} (seconds, from ffprobe), or {} when ffprobe gives none.
	 */
	public static String FFmpegVideoGetInfo(String file) {
		String duration = null;
		try {
			ProcessBuilder builder = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
					"format=duration", "-of", "default=noprint_wrappers=1:nokey=1", file);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (duration == null && line.matches("[0-9.]+")) {
					duration = line;
				}
			}
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration == null ? "{}" : "{\"duration\":\"" + duration + "\"}";
	}

	/** Splits a command line at spaces; a double-quoted part stays one argument, without quotes. */
	private static List<String> split(String cmd) {
		List<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		boolean quoted = false;
		boolean inArg = false;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				inArg = true;
			} else if (c == ' ' && !quoted) {
				if (inArg) {
					args.add(arg.toString());
					arg.setLength(0);
					inArg = false;
				}
			} else {
				arg.append(c);
				inArg = true;
			}
		}
		if (inArg) {
			args.add(arg.toString());
		}
		return args;
	}
}
