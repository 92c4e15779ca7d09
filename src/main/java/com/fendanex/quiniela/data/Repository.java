/*
 * Keeps the app's lookup dictionaries in static maps, filled from four files in private app
 * storage and refreshed from the server when its dictionary version changes. loadDictionaries
 * first wipes the files and the stored version if any file is too small. It then asks
 * hasToReloadDictionaries whether a new version was downloaded. The download methods save each
 * file and parse it straight into its map, so the local files are read only when no reload
 * happened. addDictWords turns key=value lines into map entries or preferences, which getConfigInt
 * later reads back, and the stored version lives in the default shared preferences under
 * diccVersion.
 */
package com.fendanex.quiniela.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fendanex.quiniela.network.Net;
import com.fendanex.utils.MyPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Clase donde se recogen las peticiones al back-end para obtener todos los datos necesarios
 */
public class Repository {
    private static final String TAG = "Repository";
    public static final String TV_CODE = "TV-update";
    public static final String BETEXPLORER_CODE = "BE-update";
    /**
     * Shared, process-wide maps filled by addDictWords and addTTSWords; they are concurrent
     * because ttsdicc is written from a background thread while other code may read. This class
     * only adds or overwrites entries and never clears them, so a reload keeps keys that are
     * absent from the newer file.
     */
    public static ConcurrentHashMap<String, String> standarddicc = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> inverseTVdicc = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> dicc = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> ttsdicc = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> diccTV = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> diccBetExplorer = new ConcurrentHashMap<>();

    /**
     * countVersionCheck gates server queries in hasToReloadDictionaries: at 0 the server is asked,
     * otherwise the call skips the query and advances the counter, which goes back to 0 once it
     * passes VERSION_CHECK_EACH.
     */
    protected final static int VERSION_CHECK_EACH = 5;
    protected static int countVersionCheck = 0;

    public static void loadDictionaries(Context context, boolean check) {
        // Runs before the version check so that a wiped dictionary leaves diccVersion empty, which
        // the check treats as an invalid stored version, forcing a server query and a download.
        checkIntegrityOfStoredDictionary(context);
        boolean load = true;
        // With check on, the files are read only when no reload happened, because a reload already
        // parses each downloaded file into its map.
        if (check)
            load = !hasToReloadDictionaries(context);
        if (load) {
            Log.i(TAG, "[VER] Cargamos diccionario actual");
            try {
                // Each file fills its own map, and a missing file is only logged by addDictWords.
                // addTTSWords returns at once and fills ttsdicc on its own thread.
                addDictWords("dicc.dat", dicc, context); //reload current dictionaries
                addDictWords("dicctv.dat", diccTV, context);
                addDictWords("diccbetexplorer.dat", diccBetExplorer, context);
                addTTSWords(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the server reported a valid version different from the stored one,
     * after downloading all four dictionaries for it. Returns false when the server answer is null
     * or not a plain number of up to 10 characters, when the versions match, or when the counter
     * skips the query.
     */
    public static boolean hasToReloadDictionaries(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storedVersion = prefs.getString("diccVersion", "NoVersion");

        Log.i(TAG, "[VER] Version almacenada = " + storedVersion);

        // Values longer than 10 characters or the "IO Error" marker count as no version, so they
        // never equal a server version. The default "NoVersion" also fails isValidVersion, and any
        // invalid stored version forces the counter to 0 so the server is queried on this call.
        if (storedVersion.length() > 10) {
            storedVersion = "";
        }
        if ("IO Error".equals(storedVersion))
            storedVersion = "";
        if (!isValidVersion(storedVersion)) {
            countVersionCheck = 0;
        }

        String currentVersion;
        if (countVersionCheck == 0) {
            currentVersion = Net.Companion.getInstance().getPage("https://dictionary.example/quiniela/v", "Repository");
            if (null != currentVersion)
                currentVersion = currentVersion.trim();
            String versionMessage = null;
            // The message is recorded and shown only for a real change; for example, stored "7"
            // and server "8" gives "Version DICC actualizada: 7 -> 8", logged via
            // Data.addLastUpdate with the "START" tag.
            if (isValidVersion(currentVersion) && !storedVersion.equals(currentVersion)) {
                versionMessage = "Version DICC actualizada: " + storedVersion + " -> " + currentVersion;
            }
            if (versionMessage != null) {
                Data.addLastUpdate(context,versionMessage,"START");
                Data.showMessage(context,versionMessage);
            }
            Log.i(TAG, "[VER] Version en el servidor comprobada: " + currentVersion);
        } else {
            // "N" is not numeric, so isValidVersion rejects it below and the method returns false
            // without touching the dictionaries.
            currentVersion = "N";
            countVersionCheck++;
        }

        if (countVersionCheck > VERSION_CHECK_EACH)
            countVersionCheck = 0;

        Log.i(TAG, "[VER] Carga: " + currentVersion);

        if (!isValidVersion(currentVersion))
            return false;

        // Each download saves its file and reloads its map. Only downloadDictionary stores the new
        // diccVersion, and only after dicc.dat is written, so a failed main download leaves the
        // old version and the next server check retries. The DB update flag and qjson_update are
        // reset before the downloads; TV_CODE and BETEXPLORER_CODE are removed after them.
        if (!storedVersion.equals(currentVersion)) {
            Log.i(TAG, "[VER] Recargamos diccionarios [" + storedVersion + "!=" + currentVersion + "]");
            Data.getDBAdapter(context).resetUpdateFlag();
            MyPreferences.removeValue(context, "qjson_update");
            downloadDictionary(currentVersion, context);
            downloadTVDictionary(currentVersion, context);
            downloadBetExplorerDictionary(currentVersion, context);
            downloadTTSDictionary(currentVersion, context);
            MyPreferences.removeValue(context, TV_CODE);
            MyPreferences.removeValue(context, BETEXPLORER_CODE);
        }
        // True exactly when the reload branch above ran.
        return (!storedVersion.equals(currentVersion));
    }

    private static void checkIntegrityOfStoredDictionary(Context ctx) {
        File dicc = ctx.getFileStreamPath("dicc.dat");
        long diccSize = dicc.length();
        File ttsFile = ctx.getFileStreamPath("ttsdicc.dat");
        long ttsFileSize = ttsFile.length();
        File tvFile = ctx.getFileStreamPath("dicctv.dat");
        long tvFileSize = tvFile.length();
        File bexFile = ctx.getFileStreamPath("diccbetexplorer.dat");
        long bexFileSize = bexFile.length();
        // File.length() is 0 for a missing file, so an absent dictionary also fails the 2000-byte
        // check. One short file deletes all four and blanks diccVersion, forcing a full download
        // at the next server check.
        if (diccSize < 2000 || ttsFileSize < 2000 || tvFileSize < 2000 || bexFileSize < 2000) {
            Log.i(TAG, "[VER] Carga - Dictionary Size invalid: "
                    + diccSize + " - " + ttsFileSize + " - " + tvFileSize + " - " + bexFileSize);

            dicc.delete();
            ttsFile.delete();
            tvFile.delete();
            bexFile.delete();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("diccVersion", "");
            editor.apply();

            Log.i(TAG, "[VER] diccVersion reset");
        }
    }

    private static void downloadDictionary(String newVersion, Context context) {
        String text = Net.Companion.getInstance().getPage("https://dictionary.example/quiniela/dicc", TAG);
        if (null != text) {
            // Line breaks arrive as <BR/> markers and become newlines so addDictWords can read the
            // text line by line.
            text = text.replace("<BR/>", "\n");
            Log.i(TAG, "[VER] DICC.Length=" + text.length());

            try {
                FileOutputStream fileos = context.openFileOutput("dicc.dat", Context.MODE_PRIVATE);
                fileos.write(text.getBytes());
                fileos.close();
                Data.showMessage(context, "Guardando datos");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // The version is stored only after dicc.dat has been written and closed; a write
                // error skips this and shows "Error saving data" instead.
                editor.putString("diccVersion", newVersion);
                editor.apply();
                Log.i(TAG, "[VER] Set diccVersion = " + newVersion);
                try {
                    addDictWords("dicc.dat", dicc, context); //reload current dictionary
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException fnfe) {
                Data.showMessage(context, "Error saving data");
                fnfe.printStackTrace();
            } catch (IOException e) {
                Data.showMessage(context, "Error saving data");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other downloads, this has no null check: a null page makes text.getBytes() throw
     * after openFileOutput has opened ttsdicc.dat, and the NullPointerException branch reports it
     * with the same error message.
     */
    private static void downloadTTSDictionary(String newVersion, Context context) {
        String text = Net.Companion.getInstance().getPage("https://dictionary.example/quiniela/ttsdicc", TAG);
        try {
            FileOutputStream fileos = context.openFileOutput("ttsdicc.dat", Context.MODE_PRIVATE);
            fileos.write(text.getBytes());
            fileos.close();

            // Logs the size on disk, which checkIntegrityOfStoredDictionary later compares against
            // 2000 bytes.
            Log.i(TAG, "[VER] TTSDICC.Length=" + context.getFileStreamPath("ttsdicc.dat").length());
            try {
                addTTSWords(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException npe) {
            Data.showMessage(context, "Error saving data");
            npe.printStackTrace();
        } catch (FileNotFoundException fnfe) {
            Data.showMessage(context, "Error saving data");
            fnfe.printStackTrace();
        } catch (IOException e) {
            Data.showMessage(context, "Error saving data");
            e.printStackTrace();
        }
    }

    private static void downloadTVDictionary(String newVersion, Context context) {
        String text = Net.Companion.getInstance().getPage("https://dictionary.example/quiniela/dicctv", TAG);
        if (null != text) {
            Log.i(TAG, "[VER] DICCTV.Length=" + text.length());

            try {
                FileOutputStream fileos = context.openFileOutput("dicctv.dat", Context.MODE_PRIVATE);
                fileos.write(text.getBytes());
                fileos.close();
                try {
                    addDictWords("dicctv.dat", diccTV, context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException fnfe) {
                Data.showMessage(context, "Error saving data");
                fnfe.printStackTrace();
            } catch (IOException e) {
                Data.showMessage(context, "Error saving data");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the text was fetched and loaded into diccBetExplorer. The text is handed
     * to Cache.addToCache under the file name rather than written with openFileOutput, and
     * addDictWords then reads diccbetexplorer.dat from app files.
     */
    private static boolean downloadBetExplorerDictionary(String newVersion, Context context) {
        String text = Net.Companion.getInstance().getPage("https://dictionary.example/quiniela/diccbetexplorer", TAG);
        if (null == text) {
            return false;
        }
        Log.i(TAG, "[VER] DICCBETEXPLORER.Length=" + text.length());
        Cache.addToCache("diccbetexplorer.dat", text);
        try {
            addDictWords("diccbetexplorer.dat", diccBetExplorer, context);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts only non-null strings of 1 to 10 characters that Integer.parseInt accepts, for
     * example "42" or "-3"; "4.2", " 42", "" and "NoVersion" are rejected.
     */
    private static boolean isValidVersion(String version) {
        if (null == version)
            return false;
        if (version.length() > 10)
            return false;
        if ("".equals(version))
            return false;
        try {
            Integer.parseInt(version);
            return true;
        } catch (NumberFormatException nfe) {
        }
        return false;
    }

    /**
     * Reads the file as UTF-8, line by line. A line that splits on = into exactly two parts is
     * either a setting (its key starts with a dot) or a trimmed entry for dic. Other lines are
     * tried as A->B entries for standarddicc and, only for dicctv.dat, A<>B entries for
     * inverseTVdicc. A missing file is logged and skipped; read errors are printed, not thrown.
     */
    public static void addDictWords(String dictFileName, ConcurrentHashMap<String, String> dic, Context m_context) throws IOException {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            Log.i(TAG, "[VER] Cargando diccionario " + dictFileName + " desde files");
            is = m_context.openFileInput(dictFileName);
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "[VER] No se encuentra el diccionario " + dictFileName);
            is = null;
        }
        if (null != is) {
            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                int count = 0;
                while ((line = reader.readLine()) != null) {
                    // Two-character markers such as A~ become accented capitals before splitting,
                    // so keys and values hold the accented letters.
                    line = line.replace("A~", "Á");
                    line = line.replace("A|", "À");
                    line = line.replace("E~", "É");
                    line = line.replace("I~", "Í");
                    line = line.replace("O~", "Ó");
                    line = line.replace("U~", "Ú");
                    String[] spLine = line.split("\\=");
                    // split drops trailing empty parts, so "a=" yields one part and "a=b=c" three;
                    // neither is stored as a pair, and both fall through to the -> and <> checks.
                    if (spLine.length == 2) {
                        if (spLine[0].startsWith(".")) {
                            // ".quini.remove=X" removes quiniela X from the database. Other dot
                            // keys become preferences: ".rate=5" is stored as int 5 under
                            // ".rate.int" and ".name=abc" as a string under ".name.str".
                            // getConfigInt rebuilds the ".int" form of these keys.
                            if (spLine[0].equals(".quini.remove")) {
                                Data.getDBAdapter(m_context).removeQuiniela(spLine[1]);
                            } else {
                                try {
                                    int val = Integer.parseInt(spLine[1]);
                                    MyPreferences.setInt(m_context, spLine[0] + ".int", val);
                                } catch (NumberFormatException nfe) {
                                    MyPreferences.setValue(m_context, spLine[0] + ".str", spLine[1]);
                                }
                            }
                        } else {
                            dic.put(spLine[0].trim(), spLine[1].trim());
                            // count tallies only dictionary entries, not settings or -> and <>
                            // lines.
                            count++;
                        }
                        // A handled = pair is not also tested for -> or <>.
                        continue;
                    }
                    spLine = line.split("->");
                    if (spLine.length == 2) {
                        // Keys are upper-cased; values are kept as given and not trimmed.
                        standarddicc.put(spLine[0].toUpperCase(), spLine[1]);
                    }
                    spLine = line.split("<>");
                    if (spLine.length == 2) {
                        if ("dicctv.dat".equals(dictFileName)) {
                            Log.i(TAG, "[TV] Adding inverse: " + line);
                            inverseTVdicc.put(spLine[0].toUpperCase(), spLine[1].toUpperCase());
                        }
                    }
                }
                Log.i(TAG, "[DICT] " + dictFileName + " " + count + " terms loaded.");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the stream also releases the reader wrapped around it.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses ttsdicc.dat on a new thread and returns at once, so ttsdicc may still be filling when
     * the caller continues. Only lines that split on = into exactly two parts are stored,
     * untrimmed, after the same accent replacements as addDictWords.
     */
    public static void addTTSWords(final Context m_context) throws IOException {
        new Thread(new Runnable() {
            public void run() {
                BufferedReader reader = null;
                InputStream is = null;
                try {
                    Log.i(TAG, "[VER] Cargando diccionario TTS desde files");
                    is = m_context.openFileInput("ttsdicc.dat");
                } catch (FileNotFoundException fnfe) {
                    Log.e(TAG, "[VER] No se encuentra el diccionario TTS");
                    is = null;
                }
                if (null != is) {
                    try {
                        reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line;
                        int count = 0;
                        while ((line = reader.readLine()) != null) {
                            line = line.replace("A~", "Á");
                            line = line.replace("A|", "À");
                            line = line.replace("E~", "É");
                            line = line.replace("I~", "Í");
                            line = line.replace("O~", "Ó");
                            line = line.replace("U~", "Ú");
                            String[] sLine = line.split("\\=");
                            if (sLine.length == 2) {
                                ttsdicc.put(sLine[0], sLine[1]);
                                count++;
                            }
                        }
                        Log.i(TAG, "[DICT] TTS " + count + " terms loaded.");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "[VER] IS is null");
                }
            }
        }).start();
    }

    /**
     * Normalises the key to the form addDictWords writes: "rate" and ".rate" both become
     * ".rate.int". Returns defaultValue when nothing is stored or when the read throws
     * NumberFormatException.
     */
    public static int getConfigInt(Context context, String config_key, int defaultValue) {
        int rate = defaultValue;
        if (!config_key.startsWith("."))
            config_key = "." + config_key;
        if (!config_key.endsWith(".int"))
            config_key += ".int";
        try {
            rate = MyPreferences.getInt(context, config_key, defaultValue);
            Log.d(TAG, "[FETCH] " + config_key + " = " + rate);
        } catch (NumberFormatException nfe) {
        }
        return rate;
    }
}
