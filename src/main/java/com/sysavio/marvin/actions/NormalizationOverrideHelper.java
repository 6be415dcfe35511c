/*
 * Copies the values of a rule's left-hand fields onto every asset of a right-hand section,
 * rewriting each value's xpath and index list so it lands under the right-hand path. override
 * walks the source fields and groups plain fields by their leading indices. It numbers each new
 * group from a shared running index list, and turns non-field values either into one field or, by
 * parsing them as XML, into many. The collected fields are then attached to the matched assets or
 * to all of the section's assets. getIndexKey, correctXpath, correctIndex and the recursive XML
 * walk supply the per-field keys, paths and indices.
 */
package com.sysavio.marvin.actions;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.PoserField;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.IField;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NormalizationOverrideHelper {

    public NormalizationOverrideHelper() {
    }

    public void override(FieldType fieldType,
                         List<? extends IField> fields, 
                         String sectionTypeRhs,
                         String rootxpathRhs,
                         String xpathRhs,
                         Boolean forMatchedRhs,
                         EvaluatorResults evalResults, 
                         TitleExt titleExt,
                         int cardinality,
                         int pivotPoint,
                         String xpathLhs) 
                                 throws Exception {
        // With no source fields, no asset is touched.
        if (fields.size() == 0) {return;}

        // determine how many starting values needed  
        List<Integer> index = new ArrayList<Integer>();
        // Index depth is the number of path steps, not counting a trailing attribute step:
        // "/a/b/c" gives 3, while "/a/b/@x" gives 2, so index starts as [1,1] there.
        int startIndexCount = xpathRhs.split("/").length-1;
        if (xpathRhs.contains("/@")) startIndexCount--;
        for (int i = 0; i< startIndexCount; i++) {
            index.add(1);
        }

        // Determine the fields or Assets to add
        List<Field> fieldsToAdd = new ArrayList<Field>();
        // Maps each distinct leading-index key to the start index given to that group, so source
        // fields that share a left-hand parent land under the same right-hand parent.
        Map<String, List<Integer>> theFieldIndexInList = new HashMap<String, List<Integer>>();
        for (int i = 0; i < fields.size(); i++) {
            IField field = fields.get(i);
            if (field instanceof Field) {
                String indexKey = getIndexKey(xpathLhs, field.getIndices()); 
                List<Integer> startIndex;
                if (theFieldIndexInList.containsKey(indexKey)) {
                    startIndex = theFieldIndexInList.get(indexKey);
                } else {
                    // cardinality caps the output: when a field would open a new group and its
                    // position i equals cardinality, the loop stops; i counts every field seen,
                    // including ones that joined an existing group.
                    if (cardinality == i) {
                        break;
                    }
                    // Each new group after the first bumps the counter at pivotPoint, which must
                    // be below the index depth or set throws. Example: depth 2 and pivotPoint 1
                    // give [1,1], then [1,2], then [1,3].
                    if (pivotPoint > 0 && i > 0 ) {
                        index.set(pivotPoint, index.get(pivotPoint)+1);
                    }
                    // startIndex still aliases the running list, so it is copied when stored here
                    // and again before use below; without the copies, later bumps would rewrite
                    // earlier fields.
                    startIndex = index;
                    theFieldIndexInList.put(indexKey, cloneIndices(startIndex));
                }

                // This is not an asset, just copy the fields
                Field newField = new Field();
                newField.setTtvXPath(correctXpath(xpathLhs, xpathRhs, field.getTtvXPath()));
                newField.setValue(field.getValue());

                List<Integer> indexToUse = cloneIndices(startIndex);
                // Fields deeper than xpathLhs keep their own trailing indices after the group
                // start, matching the path suffix that correctXpath keeps.
                correctIndex(xpathLhs, field.getTtvXPath(), field.getIndices(), indexToUse); 
                newField.setIndices(indexToUse);
                fieldsToAdd.add(newField);

            } else if (cardinality == i) {
                break;
            } else {
                if (pivotPoint > 0 && i > 0 ) {
                    index.set(pivotPoint, index.get(pivotPoint)+1);
                }
                
                // The value is copied as a single field only when the right-hand path has an asset
                // data type and the source has a type; in that branch only PoserField values are
                // copied.
                if (TitleExt.dataTypeLookup(FieldType.ASSET, sectionTypeRhs, xpathRhs)!= null && field.getDataType() != null) {
                    
                    if (field instanceof PoserField) {
                        String value = ((PoserField)field).getValue();
                        Field newField = new Field();
                        newField.setTtvXPath(xpathRhs);
                        newField.setIndices(cloneIndices(index));
                        newField.setValue(value);
                        fieldsToAdd.add(newField);
                    }
                }
                else {
                    // Assume it is an asset  and thus convert the xml to fields
                    fieldsToAdd.addAll(breakApartXmlField(field.getValue(), xpathRhs, cloneIndices(index)));
                }
            }
        }
        
        List<Asset> assets;
        // Matched assets from the evaluator are used only for a matched rule with no root path;
        // otherwise every asset of the section in the title is used.
        if (forMatchedRhs && rootxpathRhs.isEmpty() ) {
           assets = evalResults.getMatchedAssets(sectionTypeRhs);
        } else {
            assets = titleExt.getAsset(sectionTypeRhs);
        }
        
        // Add the fields to every asset, using copies after the first one
        for (int i = 0; i < assets.size(); i++) {
            Asset asset = assets.get(i);
            for (Field f: fieldsToAdd) {
                // The first asset receives the built fields themselves, and each later asset gets
                // new Field objects, so no Field instance is added to two assets.
                if (i > 0) f = cloneField(f);
                asset.addField(f);
            }
        }
    }
    
    private String correctXpath(String xpathLhs, String xpathRhs, String xpathInList) {
        // Example: lhs "/a/b", rhs "/x/y" and field "/a/b/c/d" give "/x/y/c/d"; the field path is
        // expected to start with xpathLhs.
        if (xpathLhs.equals(xpathInList)) {
            return xpathRhs;
        }
        StringBuffer sb = new StringBuffer(xpathRhs);
        sb.append(xpathInList.substring(xpathLhs.length()));
        return sb.toString();
    }
    
    private String getIndexKey(String xpathLhs, List<Integer> indexInList) {
        // The key joins the field's leading indices down to the xpathLhs depth; "/a/b" with
        // indices [2,3,1] gives "2,3".
        int subListEnd = xpathLhs.split("/").length-1;
        if (xpathLhs.contains("/@")) subListEnd--;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < subListEnd; i++) {
            if (i > 0) sb.append(",");
            sb.append(indexInList.get(i));
        }
        return  sb.toString();  
    }
    
    private void correctIndex(String xpathLhs, String xpathInList, List<Integer> indexInList, List<Integer> indexToUse) {
        if (xpathLhs.equals(xpathInList)) {
            return;
        }
        // Example: "/a/b" with indices [2,3,1] appends [1] to the group start.
        int subListStart  = xpathLhs.split("/").length-1;
        List<Integer> subList = indexInList.subList(subListStart, indexInList.size());
        indexToUse.addAll(subList);
    }
    
    private Field cloneField(Field field) {
        Field clone = new Field();
        clone.setTtvXPath(field.getTtvXPath());
        clone.setIndices(field.getIndices());
        clone.setValue(field.getValue());
        return clone;
    }
    
    // Converts an xml fragment into a flat list of fields rooted at xpathStart
    List<Field> breakApartXmlField(String xml, String xpathStart, List<Integer> indexStart) throws Exception {
        List<Field> fields = new ArrayList<Field>();
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE makes the parse fail and entity references stay unexpanded; getBytes below
        // uses the platform default charset.
        domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        // Note: This is treating the xml fragment as if it is the root element
        Element rootElement = builder.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        breakApartXmlFieldRec(rootElement, xpathStart, indexStart, fields);
        return fields;
    }
    
    /**
     * Walks elements depth first, extending xpath with each child's name and index with its
     * 1-based position among same-named siblings. Example: "<r><a>1</a><a>2</a></r>" from "/t/x"
     * with [1] yields "/t/x/a" [1,1]="1" and [1,2]="2".
     */
    private void breakApartXmlFieldRec(Node currNode, String xpath, List<Integer> index, List<Field> fields) {
        NodeList childNodes = currNode.getChildNodes();
        Map<String, Integer> fieldTracker = new HashMap<String, Integer>();
        
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            String childNodeName = childNode.getNodeName();
            
            // adjust the index
            Integer fieldCount = fieldTracker.get(childNodeName);
            if (fieldCount == null) {
                fieldCount = 1;
            } else fieldCount++;
            fieldTracker.put(childNodeName, fieldCount);
            List<Integer> childIndex = cloneIndices(index);
            childIndex.add(fieldCount);
            
            // A node whose only child is text counts as a leaf: its text is emitted at the current
            // path and the walk returns. Text between element siblings is skipped by the check
            // below.
            if (childNodeName.equals("#text") && childNodes.getLength() == 1) {
                Field field = new Field();
                field.setTtvXPath(xpath);
                field.setValue(currNode.getTextContent());
                field.setIndices(index);
                fields.add(field);
                return;
            }  
            if (!childNodeName.equals("#text")) breakApartXmlFieldRec(childNode, xpath + "/" + childNodeName, childIndex, fields);
        }
        
        NamedNodeMap attributes = currNode.getAttributes();
        if (attributes != null && attributes.getLength() > 0) {
            for (int i = 0; i< attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                Field field = new Field();
                field.setTtvXPath(xpath + "/@" + attribute.getNodeName());
                field.setValue(attribute.getTextContent());
                // Attribute fields share the element's index list rather than a copy.
                field.setIndices(index);
                fields.add(field);
            }
        }
    }
    
    /**
     * Shallow copy, so later changes to the running index list never reach stored keys or fields
     * already built.
     */
    private List<Integer> cloneIndices (List<Integer> indices) {
        List<Integer> result = new ArrayList<Integer>();
        for (Integer index: indices) {
            result.add(index);
        }
        return result;
    }
    
    

}
