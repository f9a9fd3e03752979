package org.eu.archaeologica.ilium.utilities.export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.database.Globales;
import org.eu.archaeologica.ilium.relationships.DirectStratigraphicRelationships;
import org.eu.archaeologica.ilium.utilities.Columns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Writes the records chosen in ExportData (the labels su, Matrix or Journal) as HTML, CSV or
     * Text into "<excavation>_<recordType>.<html|csv|txt>" and returns that file. Every record is
     * labelled with the column names; the matrix gives each SU with the SUs it is directly before
     * of (ANTE) and after to (POST).
     */
    public File exportRecords(Context context, String recordType, String fileType) throws IOException {
        DatabaseHelper dbHelper = new DatabaseHelper(context, Globals.dbName);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String[]> table = new ArrayList<>();
        if (recordType.equals(context.getString(R.string.Matrix))) {
            table.add(new String[]{Globales.COLUMN_ID, Globales.COLUMN_BEFORE_OF, Globales.COLUMN_AFTER_TO});
            for (String id : dbHelper.getSuIds("SELECT ID FROM SU ORDER BY LENGTH(ID), ID", db)) {
                DirectStratigraphicRelationships direct = new DirectStratigraphicRelationships(dbHelper.fetchRelationships(id, db), context, id);
                table.add(new String[]{id, TextUtils.join(", ", direct.ConvertPhysicalRelationToDirectBeforeOf()),
                        TextUtils.join(", ", direct.ConvertPhysicalRelationToDirectAfterTo())});
            }
        } else {
            try (Cursor c = db.rawQuery(recordType.equals(context.getString(R.string.Journal))
                    ? "SELECT ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS FROM LIBELLUS ORDER BY LENGTH(ID), ID"
                    : "SELECT * FROM SU ORDER BY LENGTH(ID), ID", null)) {
                table.add(c.getColumnNames());
                while (c.moveToNext()) {
                    String[] row = new String[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = c.isNull(i) ? "" : c.getString(i);
                    }
                    table.add(row);
                }
            }
        }
        db.close();
        File file = new File(new File(Globals.dbPath).getParentFile(), Globals.dbNameWithoutExtension + "_" + recordType + "."
                + (fileType.equals("Text") ? "txt" : fileType.toLowerCase()));
        write(file, fileType.equals("HTML") ? toHtml(table) : fileType.equals("CSV") ? toCsv(table) : toText(table));
        return file;
    }

    /**
     * One two-column table (name, value) for each record, styled with Globales.estilo.
     */
    private String toHtml(List<String[]> table) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>\n" + Globales.estilo + "</style></head><body>\n");
        for (String[] row : table.subList(1, table.size())) {
            html.append("<table>\n");
            for (int i = 0; i < row.length; i++) {
                html.append("<tr><th>").append(TextUtils.htmlEncode(table.get(0)[i])).append("</th><td>")
                        .append(TextUtils.htmlEncode(row[i])).append("</td></tr>\n");
            }
            html.append("</table>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /**
     * The column names, then one line for each record; every value is quoted.
     */
    private String toCsv(List<String[]> table) {
        StringBuilder csv = new StringBuilder();
        for (String[] row : table) {
            for (int i = 0; i < row.length; i++) {
                csv.append(i == 0 ? "" : ",").append('"').append(row[i].replace("\"", "\"\"")).append('"');
            }
            csv.append("\r\n");
        }
        return csv.toString();
    }

    /**
     * One block of padded name and value columns for each record, blocks parted by a blank line.
     */
    private String toText(List<String[]> table) {
        StringBuilder text = new StringBuilder();
        for (String[] row : table.subList(1, table.size())) {
            Columns columns = new Columns();
            for (int i = 0; i < row.length; i++) {
                columns.addLine(table.get(0)[i], row[i]);
            }
            text.append(columns).append(System.getProperty("line.separator"));
        }
        return text.toString();
    }

    private void write(File file, String text) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }
}
