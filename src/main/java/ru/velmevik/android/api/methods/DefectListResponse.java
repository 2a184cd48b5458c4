/*
 * Parses a defect list reply from its XML document into sort items, filter items, navigation items
 * and defects. For each section, processRequestSpecificData takes the first element with that tag,
 * walks its direct children and wraps each child named "item", or "hole" for defects, in the
 * matching model class. The getters return these lists and stay null until parsing has run.
 */
package ru.velmevik.android.api.methods;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJFilterItem;
import ru.velmevik.android.api.RJNavigationItem;
import ru.velmevik.android.api.RJResponse;
import ru.velmevik.android.api.RJSortItem;

public class DefectListResponse extends RJResponse {

    private static final String SORT_NAME           = "sort";

    private static final String ITEM_NAME           = "item";

    private static final String FILTER_NAME         = "filter";

    private static final String NAVIGATION_NAME     = "navigation";

    private static final String DEFECTS_LIST_NAME   = "defectslist";

    private static final String HOLE_NAME           = "hole";

    private List<RJSortItem>    sortItems;

    private List<RJFilterItem>  filterItems;

    private List<RJNavigationItem> navigationItems;

    private List<RJDefect>      defects;

    public List<RJSortItem> getSortItems() {
        return sortItems;
    }

    public List<RJFilterItem> getFilterItems() {
        return filterItems;
    }

    public List<RJNavigationItem> getNavigationItems() {
        return navigationItems;
    }

    public List<RJDefect> getDefects() {
        return defects;
    }

    @Override
    protected void processRequestSpecificData(Document xml) {
        NodeList nl;
        Node nn;

        nl = xml.getElementsByTagName(SORT_NAME);
        // A list is created whenever getElementsByTagName returns a list, so a missing section
        // yields an empty list rather than null: with no sort element, nl.item(0) is null, fcnl is
        // null, and sortItems stays empty.
        if (nl != null) {
            sortItems = new ArrayList<RJSortItem>();
            Node fcn = nl.item(0);
            NodeList fcnl = fcn != null ? fcn.getChildNodes() : null;
            if (fcnl != null) {
                for (int i = 0; i < fcnl.getLength(); i++) {
                    nn = fcnl.item(i);
                    if (nn != null && nn.getNodeName().equalsIgnoreCase(ITEM_NAME)) {
                        sortItems.add(new RJSortItem(nn));
                    }
                }
            }
        }

        nl = xml.getElementsByTagName(FILTER_NAME);
        if (nl != null) {
            filterItems = new ArrayList<RJFilterItem>();
            Node fcn = nl.item(0);
            NodeList fcnl = fcn != null ? fcn.getChildNodes() : null;
            if (fcnl != null) {
                for (int i = 0; i < fcnl.getLength(); i++) {
                    nn = fcnl.item(i);
                    if (nn != null && nn.getNodeName().equalsIgnoreCase(ITEM_NAME)) {
                        filterItems.add(new RJFilterItem(nn));
                    }
                }
            }
        }

        nl = xml.getElementsByTagName(NAVIGATION_NAME);
        if (nl != null) {
            navigationItems = new ArrayList<RJNavigationItem>();
            Node fcn = nl.item(0);
            NodeList fcnl = fcn != null ? fcn.getChildNodes() : null;
            if (fcnl != null) {
                for (int i = 0; i < fcnl.getLength(); i++) {
                    nn = fcnl.item(i);
                    if (nn != null && nn.getNodeName().equalsIgnoreCase(ITEM_NAME)) {
                        navigationItems.add(new RJNavigationItem(nn));
                    }
                }
            }
        }

        // Defects are the "hole" children of the first "defectslist" element; a "hole" anywhere
        // else is ignored.
        nl = xml.getElementsByTagName(DEFECTS_LIST_NAME);
        if (nl != null) {
            defects = new ArrayList<RJDefect>();
            Node fcn = nl.item(0);
            NodeList fcnl = fcn != null ? fcn.getChildNodes() : null;
            if (fcnl != null) {
                for (int i = 0; i < fcnl.getLength(); i++) {
                    nn = fcnl.item(i);
                    if (nn != null && nn.getNodeName().equalsIgnoreCase(HOLE_NAME)) {
                        defects.add(new RJDefect(nn));
                    }
                }
            }
        }
    }
}
