package org.eu.archaeologica.ilium.utilities.export;

import android.content.Context;

import org.eu.archaeologica.ilium.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes exports into files beside the excavation's database file.
 */
public class DataExporter {

    /**
     * Writes the statistics, as they are given, into "<excavation>_statistics.txt".
     */
    public void exportStatisticsToText(Context context, String dbName, String dbNameWithoutExtension, String stats) throws IOException {
        write(new File(new File(Globals.dbPath).getParentFile(), dbNameWithoutExtension + "_statistics.txt"), stats);
    }

    private void write(File file, String text) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }
}
