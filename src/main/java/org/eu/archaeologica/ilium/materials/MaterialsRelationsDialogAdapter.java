/*
 * Adapts a list of Material objects to rows with a title, a subtitle, a checkbox and a percentage
 * field, and writes the user's choices straight back into those objects. getView reuses recycled
 * rows through a Holder kept in the view's tag. Each row's position is stored as the checkbox tag
 * so the shared click handler can find the matching Material. A text watcher attached at each
 * binding copies every edit of the percentage field into the bound Material.
 */
package org.eu.archaeologica.ilium.materials;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.eu.archaeologica.ilium.R;

public class MaterialsRelationsDialogAdapter extends ArrayAdapter<Material> implements View.OnClickListener {

    private LayoutInflater layoutInflater;

    MaterialsRelationsDialogAdapter(Context ctx, List<Material> objects) {
        // Passes 0 as the layout resource because getView inflates its own row layout.
        super(ctx, 0, objects);
        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

// si no hay vista reciclada, se crea una nueva con su holder
        if (convertView == null) {

// nuevo holder
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.dialog_add_material_relation_row, null);

// localizar los controles del layout y asociarlos al holder
            holder.setTextViewTitle(convertView.findViewById(R.id.textViewTitle));
            holder.setTextViewSubtitle(convertView.findViewById(R.id.textViewSubtitle));
            holder.setCheckBox(convertView.findViewById(R.id.checkBox));
            holder.setEditTextPercentile(convertView.findViewById(R.id.editTextPercentile));

// guardar el holder como etiqueta de la vista
            convertView.setTag(holder);

// vista reciclada: recuperar su holder
        } else {

            // On a recycled row, the Holder saved in the tag avoids repeated findViewById calls.
            holder = (Holder) convertView.getTag();

// si tiene un textWatcher previo, eliminarlo
            if (holder.textWatcher != null) {
                // Must be removed first: the old watcher still points at the previous row's
                // Material, and the setText below would otherwise write this row's percentage into
                // it.
                holder.editTextPercentile.removeTextChangedListener(holder.textWatcher);
            }
        }

// material de la fila
        final Material row = getItem(position);

// establecer los textos de la fila
        holder.getTextViewTitle().setText(row.getTipo());
        holder.getTextViewSubtitle().setText(row.getSubtipo());
        holder.getEditTextPercentile().setTag(position);
        // The position tag lets onClick map a click on the shared listener back to the right item.
        holder.getCheckBox().setTag(position);

        holder.getCheckBox().setChecked(row.isChecked());
        // The adapter itself is the listener, one instance for every row.
        holder.getCheckBox().setOnClickListener(this);

        // A fresh watcher captures this row's Material, and the holder keeps it so the next rebind
        // can detach it.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                row.setPercentile(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        holder.editTextPercentile.addTextChangedListener(holder.textWatcher);

// establecer el porcentaje de la fila
        holder.editTextPercentile.setText(row.getPercentile());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // The tag set in getView gives the item position, and the checkbox's new state is copied
        // into that Material.
        Material row = getItem((Integer) v.getTag());
        row.setChecked(checkBox.isChecked());
    }

    /**
     * Caches a row's views and its current watcher so that recycled rows can be rebound.
     */
    static class Holder {
        CheckBox checkBox;
        TextView textViewTitle;
        TextView textViewSubtitle;
        EditText editTextPercentile;

        TextWatcher textWatcher;

        TextView getEditTextPercentile() {
            return editTextPercentile;
        }

        void setEditTextPercentile(EditText editTextPercentile) {
            this.editTextPercentile = editTextPercentile;
        }

        TextView getTextViewTitle() {
            return textViewTitle;
        }

        void setTextViewTitle(TextView textViewTitle) {
            this.textViewTitle = textViewTitle;
        }

        TextView getTextViewSubtitle() {
            return textViewSubtitle;
        }

        void setTextViewSubtitle(TextView textViewSubtitle) {
            this.textViewSubtitle = textViewSubtitle;
        }

        CheckBox getCheckBox() {
            return checkBox;
        }

        void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }
}
