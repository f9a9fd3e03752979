/*
 * Narrows the physical relationships of one stratigraphic unit down to the units directly before
 * or after it. Each Convert method filters the starting relations into before-of or after-to form
 * and adds the same filtered relations of each related unit, read from the database. It then
 * collapses them by object with a TreeSet and keeps a candidate only when its own
 * opposite-direction relations do not point at any candidate. Relation types are matched against
 * string resources read through the stored Context, and every database lookup opens a new
 * DatabaseHelper.
 */
package org.eu.archaeologica.ilium.relationships;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class DirectStratigraphicRelationships {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Starting relations, set only by the constructor; ConvertPhysicalRelationToDirectBeforeOf
     * iterates it without a null check, so it must be non-null there.
     */
    private ArrayList<StratigraphicRelationship> arrayOfPhysicalRelations;
    /**
     * Scratch list overwritten for each candidate in both Convert methods, so its content after a
     * call is that of the last candidate.
     */
    private ArrayList<StratigraphicRelationship> arrayOfRelationsOfRelatedSu;
    private Context mContext;
    private String subject;

    public DirectStratigraphicRelationships(ArrayList<StratigraphicRelationship> array, Context context, String subject) {
        this.arrayOfPhysicalRelations = array;
        this.mContext = context;
        this.subject = subject;
    }

    /**
     * Returns the ids of candidate units kept as directly before-of the subject, in the TreeSet's
     * string order of object ids.
     */
    public ArrayList<String> ConvertPhysicalRelationToDirectBeforeOf() {
        ArrayList<String> arrayOfIdBeforeOf = new ArrayList<>();

        this.arrayOfRelationsOfRelatedSu = new ArrayList<>();

        ArrayList<StratigraphicRelationship> firstLevelBeforeOf = TransformIntoBeforeOfRelations(this.arrayOfPhysicalRelations, this.subject);
        ArrayList<StratigraphicRelationship> secondLevelBeforeOf = new ArrayList<>();
        for (StratigraphicRelationship beforeOf : firstLevelBeforeOf) {
            secondLevelBeforeOf.addAll(fetchRelationsOfSu(beforeOf.getObject()));
        }
        // Second-level relations come from the related units' own records, so they keep the
        // subject of the fetched relations rather than this.subject.
        secondLevelBeforeOf = TransformIntoBeforeOfRelations(secondLevelBeforeOf, this.subject);

        ArrayList<StratigraphicRelationship> allBeforeOf = new ArrayList<>();

        allBeforeOf.addAll(firstLevelBeforeOf);
        allBeforeOf.addAll(secondLevelBeforeOf);

        // The TreeSet compares only object ids, so relations to the same unit collapse to the
        // first one added; objects "3", "12", "3" come out as "12", "3", in string order.
        Set<StratigraphicRelationship> uniqueBeforeOf = new TreeSet<>(allBeforeOf);
        ArrayList<StratigraphicRelationship> candidates = new ArrayList<>(uniqueBeforeOf);  //remove duplicates.

        boolean direct = true;

        for (int i = 0; i < candidates.size(); i++) {
            arrayOfRelationsOfRelatedSu = fetchRelationsOfSu(candidates.get(i).getObject());
            /*
            I build the array of after to, a similar array, this has all the relationships. we have to cross check, if a relationships is repeated we discard it.
            */
            ArrayList<StratigraphicRelationship> candidateAfterTo = TransformIntoAfterToRelations(arrayOfRelationsOfRelatedSu, candidates.get(i).getObject());
            String idSU = candidates.get(i).getObject();
            // A candidate is kept only when its after-to list is non-empty and none of its objects
            // equals any candidate's object: direct turns true after each non-matching pair and
            // false on a match.
            direct = false;
            for (int j = 0; j < candidates.size(); j++) {
                for (int k = 0; k < candidateAfterTo.size(); k++) {
                    if (candidateAfterTo.get(k).getObject().equals(candidates.get(j).getObject())) {
                        // Pushing j past the end also ends the outer loop, since the break leaves
                        // only the inner one.
                        j = candidates.size() + 1;
                        direct = false;
                        break;
                    }
                    direct = true;
                }
            }
            if (direct) {
                arrayOfIdBeforeOf.add(idSU);
            }
        }
        return arrayOfIdBeforeOf;
    }

    public ArrayList<String> ConvertPhysicalRelationToDirectAfterTo() {
        ArrayList<String> arrayOfIdAfterTo = new ArrayList<>();
        this.arrayOfRelationsOfRelatedSu = new ArrayList<>();
        // With a null starting list the method only logs and returns an empty list.
        if (this.arrayOfPhysicalRelations != null) {

            boolean direct = true;
            ArrayList<StratigraphicRelationship> candidates = TransformIntoAfterToRelations(this.arrayOfPhysicalRelations, this.subject);
            ArrayList<StratigraphicRelationship> secondLevelAfterTo = new ArrayList<>();
            for (StratigraphicRelationship afterto : candidates) {
                secondLevelAfterTo.addAll(fetchRelationsOfSu(afterto.getObject()));
            }
            secondLevelAfterTo = TransformIntoAfterToRelations(secondLevelAfterTo, this.subject);
            ArrayList<StratigraphicRelationship> allAfterTo = new ArrayList<>();
            allAfterTo.addAll(candidates);
            allAfterTo.addAll(secondLevelAfterTo);
            Set<StratigraphicRelationship> set = new TreeSet<>(allAfterTo);  //remove duplicates.
            candidates = new ArrayList<>(set);

            for (int i = 0; i < candidates.size(); i++) {
                arrayOfRelationsOfRelatedSu = fetchRelationsOfSu(candidates.get(i).getObject());
                /*
                I build the array of before of, a similar array, this has all the relationships. we have to cross check, if a relationships is repeated we discard it.
                */
                ArrayList<StratigraphicRelationship> candidateBeforeOf = TransformIntoBeforeOfRelations(arrayOfRelationsOfRelatedSu, candidates.get(i).getObject());
                String idSU = candidates.get(i).getObject();
                direct = false;

                // Same keep rule as the before-of method with the loops swapped: a candidate is
                // dropped as soon as any of its before-of objects is also a candidate, and kept
                // only if its before-of list is non-empty.
                for (int j = 0; j < candidateBeforeOf.size(); j++) {
                    for (int k = 0; k < candidates.size(); k++) {
                        if (candidateBeforeOf.get(j).getObject().equals(candidates.get(k).getObject())) {
                            j = candidateBeforeOf.size() + 1;
                            direct = false;
                            break;
                        }
                        direct = true;
                    }
                }

                if (direct) {
                    arrayOfIdAfterTo.add(idSU);
                }
            }
        } else {
            Log.d(TAG, "iliumcontrol. arrayOfPhysicalRelations is NULL");
        }
        return arrayOfIdAfterTo;
    }


    private ArrayList<StratigraphicRelationship> fetchRelationsOfSu(String idSU){
        // Builds a new DatabaseHelper for every call, so each candidate costs one helper and one
        // readable-database query.
        DatabaseHelper dbHelper = new DatabaseHelper(mContext,Globals.dbName);
        return dbHelper.fetchRelationships(idSU, dbHelper.getReadableDatabase());
    }

    /**
     * Keeps relations of type cut, fills, is above or abuts and rewrites each as this.subject,
     * type "1" and the same object; stored types must equal the current resource strings to match.
     */
    private ArrayList<StratigraphicRelationship> TransformIntoAfterToRelations(ArrayList<StratigraphicRelationship> arrayPhysic, String idSU) {
        ArrayList<StratigraphicRelationship> arrayAfterTo = new ArrayList<>();
        for (int i = 0; i < arrayPhysic.size(); i++) {
            if (arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_cut)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_fills)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_is_above)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_abuts))) {
                arrayAfterTo.add(new StratigraphicRelationship(this.subject, "1", arrayPhysic.get(i).getObject()));
            }
        }
        return arrayAfterTo;
    }

    /**
     * Keeps relations of type cut by, filled by, is below or butted by and rewrites each with its
     * original subject, type "2" and the same object.
     */
    private ArrayList<StratigraphicRelationship> TransformIntoBeforeOfRelations(ArrayList<StratigraphicRelationship> arrayPhysic, String idSU) {
        ArrayList<StratigraphicRelationship> arrayBeforeOf = new ArrayList<>();
        for (int i = 0; i < arrayPhysic.size(); i++) {
            if (arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_cut_by)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_filled_by)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_is_below)) ||
                    arrayPhysic.get(i).getType().equals(mContext.getString(R.string.su_relations_butted_by))) {
                arrayBeforeOf.add(new StratigraphicRelationship(arrayPhysic.get(i).getSubject(), "2", arrayPhysic.get(i).getObject()));
            }
        }
        return arrayBeforeOf;
    }
}
