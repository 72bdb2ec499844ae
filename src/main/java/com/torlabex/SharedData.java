package com.torlabex;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Data shared with the maker's other apps, kept as files in a folder of the external storage where
 * each of them reads it.
 */
public class SharedData {

    private static final String FOLDER = "torlabex";
    private static final String DATA_FILE = "shared_data.json";
    private static final String LOGIN_FILE = "shared_login.json";

    //returns empty string if there's no shared data
    public static String loadSharedData() throws IOException {
        return load(DATA_FILE);
    }

    public static void saveSharedData(String dataJSON) throws IOException {
        save(DATA_FILE, dataJSON);
    }

    //returns the login as a JSON object {"user":...,"passwordHash":...}, or empty string if none is stored
    public static String loadSharedLogin() throws IOException {
        return load(LOGIN_FILE);
    }

    public static void saveSharedLogin(String user, String passwordHash) throws IOException {
        HashMap<String, String> login = new HashMap<String, String>();
        login.put("user", user);
        login.put("passwordHash", passwordHash);
        // Gson writes the HashMap's keys in no fixed order, so readers must parse the JSON rather
        // than compare text.
        save(LOGIN_FILE, new Gson().toJson(login));
    }

    private static File file(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), FOLDER), name);
    }

    private static String load(String name) throws IOException {
        File file = file(name);
        // A missing file reads as "", the same as an empty one.
        if (!file.exists()) {
            return "";
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void save(String name, String contents) throws IOException {
        File file = file(name);
        // Creates the folder when absent; if that fails, the write below throws the IOException.
        file.getParentFile().mkdirs();
        // Replaces the whole file, in UTF-8 as load reads it.
        Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
    }
}
