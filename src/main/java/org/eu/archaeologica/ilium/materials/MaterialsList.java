/*
 * Plugs the materials into RecordList: the adapter holds every material read from the open
 * excavation, and idOf gives the base class the id of a listed one.
 */
package org.eu.archaeologica.ilium.materials;

import android.widget.ListAdapter;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.RecordList;

/**
 * Lists every material from MaterialsDataSource, in natural id order; typing filters by type.
 */
public class MaterialsList extends RecordList {

    public MaterialsList() {
        super(MaterialsFormMain.class, "material", "materials_list");
    }

    @Override
    protected ListAdapter loadAdapter() {
        MaterialsDataSource dataSource = new MaterialsDataSource(getActivity());
        return new MaterialsAdapter(getActivity(), new ArrayList<>(dataSource.fetchAllMaterials(
                new DatabaseHelper(getActivity(), Globals.dbName).getReadableDatabase())));
    }

    @Override
    protected String idOf(Object item) {
        // Items come from the adapter built in loadAdapter, so each one is a Material.
        return ((Material) item).getId();
    }
}
