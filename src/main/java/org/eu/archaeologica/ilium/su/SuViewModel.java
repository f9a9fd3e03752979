package org.eu.archaeologica.ilium.su;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eu.archaeologica.ilium.images.Image;
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;
import org.eu.archaeologica.ilium.relationships.RelacionConMaterial;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;
import org.eu.archaeologica.ilium.utilities.NaturalOrderComparator;

/**
 * Holds the SU list for a site as LiveData and keeps it in step with SUDataSource. Every data
 * source call is wrapped in open() and close().
 */
public class SuViewModel extends AndroidViewModel {

    private final MutableLiveData<SU> mSULiveData = new MutableLiveData<>();

    private MutableLiveData<List<SU>> mSuList;

    private final String TAG = getClass().getSimpleName();
    private SUDataSource suDataSource;

    public SuViewModel(Application application) {
        super(application);
        suDataSource = new SUDataSource(application);
    }

    /**
     * Requires getSU() to have run and its posted list to have arrived, because mSuList.getValue()
     * is dereferenced. Must run on the main thread, since it uses setValue.
     */
    public void deleteSu(String name, String filter) {
        suDataSource.open();
        long startTime = System.currentTimeMillis();
        suDataSource.removeSu(name);
        long endTime = System.currentTimeMillis() -startTime;
        suDataSource.close();
        Log.d(TAG, "iliumcontrol. Delete SU execution:" + endTime);


        long startTime2 = System.currentTimeMillis();
        List<SU> suList = mSuList.getValue();
        Log.d(TAG, "iliumcontrol. mSuList size:" + suList.size());

        // Create a new list to hold the new objects
        List<SU> suNewList = new ArrayList<>(suList.size());
        for (int i = 0; i < suList.size(); i++) {
            // The deleted SU is left out, so it is no longer shown.
            if (suList.get(i).getId().equals(name)) continue;
            suNewList.add(
                    new SU(suList.get(i).getId(),
                            suList.get(i).getTipoUE(),
                            suList.get(i).getDefinicionUE(),
                            suList.get(i).getEpoca()
                    )
            );
        }
        Log.d(TAG, "iliumcontrol. mSuList size:" + suNewList.size());
        // Sorted by id in natural order, so "2" comes before "10".
        Collections.sort(suNewList, new NaturalOrderComparator());
        // A new list object is published rather than the current one being mutated.
        mSuList.setValue(suNewList);
        long endTime2 = System.currentTimeMillis() -startTime2;
        Log.d(TAG, "iliumcontrol. mSuList...Value (fetchAllSU) execution:" + endTime2);


    }
    /**
     * Writes the SU and its relations, sizes, materials and images, then republishes the list with
     * the entry for id oldId replaced by a copy of nueva. Main thread only.
     */
    public void InsertSu(String mode, String oldId, SU nueva,
                        ArrayList<StratigraphicRelationship> ueRelations, ArrayList<MedidaDeUe> sizes,
                        ArrayList<RelacionConMaterial> relacionesConMateriales, ArrayList<Image> imagenes, String filter) {

        suDataSource.open();
        suDataSource.CreateUe(mode, oldId, nueva, ueRelations, sizes, relacionesConMateriales, imagenes);
        suDataSource.close();

        List<SU> suList = mSuList.getValue();
        Log.d(TAG, "iliumcontrol. mSuList size:" + suList.size());

        // Create a new list to hold the new objects
        List<SU> suNewList = new ArrayList<>(suList.size());
        for (int i = 0; i < suList.size(); i++) {
            // Dropping the old entry for oldId keeps an edited SU from appearing twice once the copy
            // is added.
            if (!suList.get(i).getId().equals(oldId)) {
                suNewList.add(
                        new SU(suList.get(i).getId(),
                                suList.get(i).getTipoUE(),
                                suList.get(i).getDefinicionUE(),
                                suList.get(i).getEpoca()
                        )
                );
            }
        }
        suNewList.remove(nueva);
        suNewList.add(new SU(nueva.getId(), nueva.getTipoUE(), nueva.getDefinicionUE(), nueva.getEpoca()));
        Collections.sort(suNewList, new NaturalOrderComparator());
        mSuList.setValue(suNewList);

    }


    /**
     * Loads from the data source only on the first call. Later calls return the same LiveData
     * whatever filter is passed. postValue delivers the list asynchronously, so getValue() can still
     * be null right after the first call.
     */
    public LiveData<List<SU>> getSU(String filter) {
        if (mSuList == null) {
            mSuList = new MutableLiveData<>();
            suDataSource.open();
            mSuList.postValue(suDataSource.fetchAllSU(filter));
            suDataSource.close();
        }
        return mSuList;
    }

    /**
     * Reloads and sorts synchronously. Main thread only, because of setValue.
     */
    public void upDate(String filter) {
        suDataSource.open();
        ArrayList<SU> suList = new ArrayList<>(suDataSource.fetchAllSU(filter));
        suDataSource.close();
        Collections.sort(suList, new NaturalOrderComparator());
        mSuList.setValue(suList);
    }

    public void upDateSU(SU su) {

        suDataSource.open();
        mSULiveData.postValue(su);
        suDataSource.close();

    }


    /**
     * Loads on a background thread. Unlike upDate, this result is published unsorted.
     */
    public void upDate2(String filter) {
        new AsyncTask<Void, Void, ArrayList<SU>>() {
            @Override
            protected ArrayList<SU> doInBackground(Void... voids) {
                ArrayList<SU> suList;
                suDataSource.open();
                suList = new ArrayList<>(suDataSource.fetchAllSU(filter));
                suDataSource.close();
                return suList;
            }

            @Override
            protected void onPostExecute(ArrayList<SU> suList) {
                mSuList.postValue(suList);
            }
        }.execute();
        Log.d(TAG, "iliumcontrol. upDate2");
    }

}
