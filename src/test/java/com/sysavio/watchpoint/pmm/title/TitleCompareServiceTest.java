/*
 * Builds a small package asset tree by hand and checks what TitleCompareService reports when it is
 * compared with a copy. The helpers group, item and title give every asset one Name field:
 * "package" for a group and the type's name for an item. The test changes that field on one item
 * only, so that is the one field difference. It then walks the report's root difference and its
 * child differences by index.
 */
package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;

import org.junit.Test;

/**
 * PC10 and RU7 (the compare behind the title compare view and the rule preview's difference,
 * TitleCompareService): a copy's assets, which have ids of their own, are matched with the
 * original's by type; only what differs is reported; an asset on one side only is undefined on the
 * other.
 */
public class TitleCompareServiceTest {

    @Test
    public void reportsOnlyTheDifferencesOfMatchedAssets() {
        Group original = group(1, item(2, Item.ItemType.TITLE), item(3, Item.ItemType.POSTER));
        Asset copiedTitle = item(12, Item.ItemType.TITLE);
        // Only the copy's TITLE item gets a new Name, so it is the one field that differs from the
        // original.
        copiedTitle.getFields().get(0).setValue("changed");
        Group copy = group(11, item(13, Item.ItemType.POSTER), copiedTitle, item(14, Item.ItemType.BARKER));
        copy.setOriginalAssetID(1L);

        ITitleCompareReport report = new TitleCompareService().compareTitles(title(original), title(copy));
        IAssetDifference root = report.getAssetCompareReport().getDifference();
        assertTrue(report.isDifferent());
        assertFalse(root.hasFieldDifferences());
        // Two children are reported: the changed TITLE (ids 2 and 12) and the BARKER that only the
        // copy has. The unchanged POSTERs (3 and 13) are left out.
        assertEquals(2, root.getChildAssetDifferences().size());
        IAssetDifference title = root.getChildAssetDifferences().get(0);
        IFieldDifference name = title.getFieldDifferences().get(0);
        assertEquals(2, title.getAsset1().getId());
        assertEquals(12, title.getAsset2().getId());
        assertEquals("TITLE", name.getField1().getValue());
        assertEquals("changed", name.getField2().getValue());
        IAssetDifference barker = root.getChildAssetDifferences().get(1);
        assertTrue(!barker.isAsset1Defined() && barker.getAsset2().getId() == 14);

        // The same children in the other order, with the same ids, give no difference, so the
        // order of children does not count.
        assertFalse(new TitleCompareService().compareTitles(title(original),
                title(group(1, item(3, Item.ItemType.POSTER), item(2, Item.ItemType.TITLE)))).isDifferent());
    }

    private static Group group(long id, Asset... children) {
        Group group = new Group(id);
        group.setType(Group.GroupType.PACKAGE);
        group.addField(new Field("/Fields/Name", "package"));
        for (Asset child : children) {
            group.addChild(child);
        }
        return group;
    }

    private static Item item(long id, Item.ItemType type) {
        Item item = new Item(id);
        item.setType(type);
        // An item's Name is its type's name, such as "TITLE", which the test expects as the
        // original's value.
        item.addField(new Field("/Fields/Name", type.name()));
        return item;
    }

    private static Title title(Asset asset) {
        Title title = new Title();
        title.setAsset(asset);
        return title;
    }
}
