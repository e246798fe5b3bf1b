package com.zalsania.netx.tools.taglist.migration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Command-line tool that dumps tag definitions through the TagTool batch file and writes them as
 * migrated JSON. Exit codes: 1 usage, 10 missing variable, 20 tool failure, 2 read error, 3 write
 * error.
 */
public class TagMigrationTool {

	// The name of the NXO Editor environment variable
	public static final String EDITOR_ENV_VAR = "PATH_NXOEDITOR";
	// The command interpreter executable path
	private static final String CMD_EXECUTABLE = "cmd /S /C";
	// Temporary file for the Tag Tool dump
	private static File temp;

	public static void main(String[] args) throws IOException, InterruptedException {

		if (args.length < 1) {
			System.out.println("Usage: tagmigration <out_file.json>");
			System.exit(1);
		}

		// Find the tag tool binary
		String tagtoolExecutable = System.getenv(EDITOR_ENV_VAR);

		if (tagtoolExecutable == null) {
			System.err.println("Environment variable " + EDITOR_ENV_VAR + " is not set");
			System.exit(10);
		}

		final File tagtool = new File(new File(tagtoolExecutable, "nxo_editor"), "tagtool.bat");
		// Escape tagtool path
		tagtoolExecutable = "\"" + tagtool.getPath() + "\"";
		
		// Made before the command runs because its path is passed to the tool as the dump target.
		temp = File.createTempFile("tags_tle", ".json");
		// The hook deletes the temp file on every exit path, including the System.exit calls
		// below.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// Delete temporary file if VM is terminated
				temp.delete();
			}
		});
		
		// Run the dump command
		// cmd gets /S /C and the quoted command line as separate arguments; elsewhere the tool is
		// started directly with its arguments.
		final List<String> cmd = new ArrayList<>();
		if (File.separatorChar == '\\') {
			cmd.addAll(Arrays.asList(CMD_EXECUTABLE.split(" ")));
			cmd.add("\"" + tagtoolExecutable + " dump_tagdefs \"" + temp.getAbsolutePath() + "\"" + "\"");
		} else {
			cmd.addAll(Arrays.asList(tagtool.getPath(), "dump_tagdefs", temp.getAbsolutePath()));
		}
		System.out.println("Excuting: " + String.join(" ", cmd));
		Process process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
		// waitFor blocks until the tool finishes; a non-zero exit code aborts before the empty or
		// partial dump is read.
		if (process.waitFor() != 0) {
			System.err.println("Tagtool exited with non-zero value");
			System.exit(20);
		}
		
		Gson gson = new Gson();
		// Read temporary file
		JsonObject root = null;
		try (FileReader reader = new FileReader(temp)) {
			root = (JsonObject) JsonParser.parseReader(reader);					
		} catch (Exception e) {
			System.err.println("Error reading input file: " + e);
			System.exit(2);
		}

		// Write migration result to desired output path
		try (FileWriter writer = new FileWriter(args[0])) {
			writer.write(gson.toJson(new TagMigrator(root).migrate()));
		} catch (IOException e) {
			System.err.println("Error writing output file: " + e);
			System.exit(3);
		}

		System.out.println("Done.");
	}
}
