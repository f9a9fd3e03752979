package org.eu.archaeologica.ilium.su;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuListTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheUnitsInNaturalIdOrder() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-10", "Negative", "Pit", "Roman");
        site.su("site-2", "Positive", "Fill", "Medieval");
        site.su("site-1", "Positive", "Floor", "Modern");
        RecyclerView list = site.openList();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("site-1", Excavation.cell(list, 0, R.id.listViewSuItemId));
        assertEquals("site-2", Excavation.cell(list, 1, R.id.listViewSuItemId));
        assertEquals("site-10", Excavation.cell(list, 2, R.id.listViewSuItemId));
        assertEquals("Negative", Excavation.cell(list, 2, R.id.listViewSuItemType));
        assertEquals("Pit", Excavation.cell(list, 2, R.id.listViewSuItemDefinition));
        assertEquals("Roman", Excavation.cell(list, 2, R.id.listViewSuItemPeriod));
    }
}
