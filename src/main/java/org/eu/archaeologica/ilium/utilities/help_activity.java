/*
 * Picks the help text from the "topic" extra of the Intent that started this screen and shows it
 * in the help layout's helpText view. Each known topic maps to one string resource, and every
 * other topic falls to the default.
 */
package org.eu.archaeologica.ilium.utilities;

import android.os.Bundle;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

/**
 * Shows the help text of the screen named in the "topic" extra; any other topic shows the intro.
 */
public class help_activity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        int text;
        // The topic "intro", which the start screen sends, matches no case and reaches the
        // default.
        switch (getIntent().getStringExtra("topic")) {
            case "excavation":
                text = R.string.help_excavation;
                break;
            case "su_list":
                text = R.string.help_su_list;
                break;
            case "su_form":
                text = R.string.help_su_form;
                break;
            case "image_form":
                text = R.string.help_image_form;
                break;
            case "images_list":
                text = R.string.help_images_list;
                break;
            case "image_list":
                text = R.string.help_image_list;
                break;
            case "materials_list":
                text = R.string.help_materials_list;
                break;
            case "journal_list":
                text = R.string.help_journal_list;
                break;
            default:
                text = R.string.help_intro;
        }
        ((TextView) findViewById(R.id.helpText)).setText(text);
    }
}
