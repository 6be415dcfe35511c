package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * Search box above a tree. Typing selects the first item whose text starts with the input,
 * ignoring case. Each Enter selects the next such item in depth-first order.
 */
public class TreeSearcher extends HorizontalPanel implements HasSelectionHandlers<TreeItem> {

    private TextBox txtBox = new TextBox();
    private Button minimize;

    private Tree tree;

    //keeps track to spot things such as deletes and not looking for something new
    private String lastSearch = "";
    private boolean lastSearchResultedInMatch = true;


    private Integer hitNumber = 0;       //keeps track of which hit since last fresh search


    public TreeSearcher(Tree tree, SelectionHandler<TreeItem> handler){

        this.tree = tree;
        this.addSelectionHandler(handler);

        minimize = new Button("-");

        minimize.addClickHandler(new ClickHandler(){
            @Override
            public void onClick(ClickEvent event) {
               collapseAll();
            }
        });


        txtBox.addKeyUpHandler(new KeyUpHandler(){

            @Override
            public void onKeyUp(KeyUpEvent event) {

                String txt = txtBox.getText();

                //don't care about these conditions
                if(txt.isEmpty()) return;
                if(lastSearch.equals(txt) && (event.getNativeKeyCode() != 13)) return;        //only search when the text changed or enter was pressed
                if(event.getNativeKeyCode() == 8) return;           //dont bother searching when someone does a delete
                // Matching is by prefix, so text that only extends a prefix with no match cannot
                // match either.
                if(txt.startsWith(lastSearch) && !lastSearchResultedInMatch) return;     //don't care about anything after a no match has been made

                findItem(txt, event.getNativeKeyCode() == 13);   //enter moves on to the next match

            }

        });

        txtBox.setWidth("95%");

        this.add(txtBox);
        this.add(minimize);

        this.setCellWidth(txtBox, "100%");

        this.setCellHorizontalAlignment(txtBox, HorizontalPanel.ALIGN_LEFT);
        this.setCellHorizontalAlignment(minimize, HorizontalPanel.ALIGN_RIGHT);

    }

    public void setFocus(){
        txtBox.setFocus(true);
    }


    /**
     * Expanded top-level items are closed unless a selected item lies below them, which keeps the
     * selection visible.
     */
    protected void collapseAll() {

        for(int itemIx = 0; itemIx < tree.getItemCount(); itemIx++){

            TreeItem item = tree.getItem(itemIx);

            if(item.getState()){
                if(!collapseHelper(item))
                    item.setState(false, false);
            }



        }

    }

    //collapse all expanded items and return true on finding one that's selected
    private boolean collapseHelper(TreeItem parent){

        boolean result = false;

        for(int itemIx = 0; itemIx < parent.getChildCount(); itemIx++){

            TreeItem item = parent.getChild(itemIx);

            boolean childResult = collapseHelper(item);

            // Children are handled first, so an item whose subtree holds a selection stays
            // expanded and reports true upward.
            if(item.getState() && !childResult)
                item.setState(false, false);
            if(childResult || item.isSelected())
                result = true;
        }

        return result;
    }

    public void reset(){

        this.txtBox.setText("");
        lastSearch = "";
        lastSearchResultedInMatch = true;
        hitNumber = 0;
    }


    /**
     * hitNumber counts matches already shown, and a fresh search restarts at the first. Past the
     * last match nothing is selected, but earlier hits keep the prefix counted as matching, so
     * longer text is still searched.
     */
    public void findItem(String search, boolean next){

        if(!next) hitNumber = 0;

        boolean foundItem = false;
        MutableInteger searchHit = new MutableInteger(0);

        for(int itemIx = 0; itemIx < tree.getItemCount(); itemIx++){

            TreeItem item = tree.getItem(itemIx);

            if(searchHelper(item, searchHit, search)){
                foundItem = true;
                break;
            }


        }

        lastSearch = search;
        lastSearchResultedInMatch = foundItem || hitNumber > 0;

    }


    private boolean findItemInTree(TreeItem parent, MutableInteger searchHit, String search){

        for(int itemIx = 0; itemIx < parent.getChildCount(); itemIx++){

            TreeItem item = parent.getChild(itemIx);

            if(searchHelper(item, searchHit, search))
                return true;

        }

        return false;

    }


    /**
     * With matches A, B, C in tree order and hitNumber 1, A raises searchHit to 1, B is selected
     * and hitNumber becomes 2, so the next Enter reaches C.
     */
    private boolean searchHelper(TreeItem item, MutableInteger searchHit, String search){

        if(item.getText().toUpperCase().startsWith(search.toUpperCase())){

            if(hitNumber == searchHit.value){
                SelectionEvent.fire(this, item);
                hitNumber++;
                return true;

            }
            else {
                searchHit.value++;
            }


        }
        return findItemInTree(item, searchHit, search);
    }

    @Override
    public HandlerRegistration addSelectionHandler(SelectionHandler<TreeItem> handler) {
        return addHandler(handler, SelectionEvent.getType());
    }

    /**
     * One instance is shared by the whole recursive walk to count matches skipped in this pass; a
     * plain int argument would not carry the count back.
     */
    private class MutableInteger {
        public int value;

        public MutableInteger(int value){
            this.value = value;
        }

    }

}
