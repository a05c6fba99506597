/*
 * Builds a plain ListView in code. A background task fetches the server's list file and fills the
 * adapter with the first word of each line. Every line's full word array is kept in items at the
 * same index as its row, so a tap hands that array to DownloadTask. DownloadTask fetches each
 * listed file into a folder named by the first word and closes the screen once all of them have
 * arrived. Subclasses change only folder().
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppHelper;

/**
 * Lists the themes that the theme server offers (themes.txt: a line each, a name and its files)
 * and downloads the tapped one into Theme/name/ in the app folder.
 */
public class ThemeActivity extends AppCompatActivity {

    /**
     * Matches names index for index: items.get(i)[0] is the text in row i, and the rest of the
     * array are the file names to download.
     */
    private final ArrayList<String[]> items = new ArrayList<>();
    private ArrayAdapter<String> names;

    /** The folder in the app folder that downloads go to; the server's list is its name in lower case plus "s.txt". */
    protected String folder() {
        return "Theme";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new DownloadTask().execute(items.get(position));
            }
        });
        setContentView(list);
        new ListTask().execute();
    }

    private class ListTask extends AsyncTask<Void, Void, ArrayList<String[]>> {

        private IOException error;

        @Override
        protected ArrayList<String[]> doInBackground(Void... params) {
            ArrayList<String[]> lines = new ArrayList<>();
            // Folder Theme gives serverUrl + "themes.txt", and FrameActivity's Frame gives
            // serverUrl + "frames.txt".
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new URL(AppConfig.serverUrl + folder().toLowerCase() + "s.txt").openStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        // Words are split on any run of whitespace, so "stars a.png b.png" becomes
                        // {stars, a.png, b.png}. Blank lines are skipped.
                        lines.add(line.trim().split("\\s+"));
                    }
                }
            } catch (IOException e) {
                // The error is kept for onPostExecute because a toast needs the main thread. Lines
                // read before the failure are still returned and listed.
                error = e;
            }
            return lines;
        }

        @Override
        protected void onPostExecute(ArrayList<String[]> lines) {
            if (error != null) {
                Toast.makeText(ThemeActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
            for (String[] item : lines) {
                items.add(item);
                names.add(item[0]);
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, IOException> {

        @Override
        protected IOException doInBackground(String... item) {
            // For the item {stars, ...} this is Theme/stars inside the app folder; mkdirs also
            // creates Theme itself if it is missing.
            File dir = new File(MainActivity.appFolder, folder() + File.separator + item[0]);
            dir.mkdirs();
            try {
                for (int i = 1; i < item.length; i++) {
                    // Each file is fetched from serverUrl + name + "/" + file. The first failure
                    // stops the loop, and files already saved stay on disk.
                    AppHelper.copy(new URL(AppConfig.serverUrl + item[0] + "/" + item[i]).openStream(), new File(dir, item[i]));
                }
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(IOException error) {
            if (error != null) {
                Toast.makeText(ThemeActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                // On error the screen stays open so the user can try again or pick another entry.
                return;
            }
            Toast.makeText(ThemeActivity.this, "Downloaded", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
