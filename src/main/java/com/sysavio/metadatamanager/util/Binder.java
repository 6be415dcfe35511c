/*
 * Turns assets, and the assets their relations point at, into one XML document under a tns:TTVSpec
 * root, and reads such a document back into assets. Writing walks each asset and then its relation
 * targets depth-first. Each element is built in its own scratch document, and the document ids
 * already written are recorded so repeats and cycles are dropped. Assets with id 0 get negative
 * document ids held per Binder instance, so relations can name targets that have no stored id yet.
 * Reading builds one asset per root child, then nests assets that are relation targets in the
 * document under their owners and resets negative ids to 0.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.factoryImpl.RelationFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts assets to TTV spec documents and back.
 */
public class Binder {

    /**
     * Reading compares node names against these exact prefixed strings, so a document that binds
     * the same namespace to another prefix does not match them.
     */
    private static final String TTVSPEC = "tns:TTVSpec";
    private static final String GROUP = "tns:Group";
    private static final String FIELDS = "tns:Fields";
    private static final String TTVID = "tns:TTVId";
    private static final String ID = "tns:Id";
    private static final String RELATION = "tns:Relation";
    private static final String TARGET = "tns:Target";
    private static final String ITEM = "tns:Item";
    /**
     * Unprefixed attribute holding the group or item type on asset elements and the relation type
     * on tns:Relation elements.
     */
    private static final String TYPE = "type";
    private static final String XMLNS_TNS_NAME = "xmlns:tns";
    private static final String XMLNS_TNS_VALUE = "http://www.vendor.example/TTVSchema";
    private static final String XMLNS_XSI_NAME = "xmlns:xsi";
    private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2000/XMLSchema-instance";
    private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";
    private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.vendor.example/TTVSchema TTVSpec.xsd";
    /**
     * Reassigned by every borrow and used only to create a new empty document right away.
     */
    private DocumentBuilder builder;
    /** The document's ids of the new assets (id 0): each its own, below zero, as bind(Document) reads them. */
    private final Map<Asset, Long> newAssetIds = new IdentityHashMap<Asset, Long>();

    public Document bind(Asset asset) {
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(asset);
        return bind(assets);
    }

    /**
     * A null list gives null rather than a document; an empty list gives a root with no children.
     */
    public Document bind(List<Asset> assets) {
        if (assets == null) {
            return null;
        }
        // Shared by all assets in the list, so an asset reached from two entries, or already
        // written as a target of an earlier entry, is written once.
        Set<TTVId> assetIds = new HashSet<TTVId>();
        List<Element> elements = new ArrayList<Element>();
        for (Asset asset : assets) {
            // assetRoller returns null for an asset already written or of neither Group nor Item
            // kind; those nulls are skipped when appending below.
            elements.add(assetRoller(assetIds, asset));
            elements.addAll(relationshipRoller(assetIds, asset.getRelations()));
        }
        Document doc = null;
        try {
            // Each element gathered so far belongs to its own scratch document, which is why the
            // root document needs importNode below.
            builder = XmlUtil.borrowDocumentBuilder();
            doc = builder.newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Element root = doc.createElementNS(XMLNS_TNS_VALUE, TTVSPEC);
        // Namespace declarations go in the xmlns namespace; schemaLocation is an xsi attribute
        // pairing the tns namespace with the schema file.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
        root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
        doc.appendChild(root);
        for (Element element : elements) {
            if (element == null) {
                continue;
            }

            // A deep import copies fields and relations too, and keeps the gathered order: each
            // asset followed by its targets depth-first.
            Node elementCopy = doc.importNode(element, true);
            root.appendChild(elementCopy);
        }
        return doc;
    }

    /**
     * Works in two passes: first one asset per element child of the root, with its fields, TTV id
     * and relations to placeholder targets; then relations whose target id is in the document
     * become parent and child links.
     */
    public List<Asset> bind(Document doc) {
        Map<Long, Asset> assetMap = new HashMap<Long, Asset>();
        List<Asset> assetList = new ArrayList<Asset>();
        List<Relation> docRelations = new ArrayList<Relation>();
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            Asset asset;
            if (element.getNodeName().equals(GROUP)) {
                asset = new Group();
                ((Group) asset).setType(element.getAttribute(TYPE));
            } else {
	            	String assetType = element.getAttribute(TYPE);
	            	
	            	// Mirrors assetRoller under binder version 1.2, which writes MOVIE and PREVIEW
	            	// groups as tns:Item; matching the type in any case turns them back into
	            	// groups.
	            	if((assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name())) || (assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()))){
	                asset = new Group();
	                ((Group)asset).setType(assetType);
	            	}
	            	else
	            	{
	            		asset = new Item();
		                ((Item) asset).setType(assetType);
	            	}
        	
            }
            // The fields get a document of their own so that tns:Fields becomes the root
            // FieldBinder reads.
            Document fieldDoc = null;
            try {
                builder = XmlUtil.borrowDocumentBuilder();
                fieldDoc = builder.newDocument();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Each get(0) needs the child to exist: an element without tns:Fields, tns:TTVId or
            // tns:Id throws IndexOutOfBoundsException, and a non-numeric id throws
            // NumberFormatException.
            Element fields = getNamedChildren(element, FIELDS).get(0);
            Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
            Element ttvIdField = getNamedChildren(fieldsCopy, TTVID).get(0);
            Element idField = getNamedChildren(ttvIdField, ID).get(0);
            long assetId = Long.parseLong(idField.getTextContent());
            asset.setTTVId(new TTVId(assetId));
            // The id lives in the asset's TTVId, so it is removed from the copy before extraction
            // and is not read again as a field.
            fieldsCopy.removeChild(ttvIdField);
            asset.setRelations(new ArrayList<Relation>());
            List<Relation> relations = asset.getRelations();
            // Relations are read from the original element, not the copy. Each target is a
            // placeholder Item holding only the id; the second pass links it when that id belongs
            // to an asset in this document.
            for (Element relationElement : getNamedChildren(element, RELATION)) {
                String type = relationElement.getAttribute(TYPE);
                Element targetElement = getNamedChildren(relationElement, TARGET).get(0);
                Element idElement = getNamedChildren(targetElement, ID).get(0);
                String id = idElement.getTextContent();
                Relation relation = RelationFactory.getInstance(type);
                relation.setOwnerAsset(asset);
                relation.setTargetAsset(new Item(Long.parseLong(id)));
                relations.add(relation);
                docRelations.add(relation);
            }
            fieldDoc.appendChild(fieldsCopy);
            asset.setFields(new FieldBinder().extractXPaths(fieldDoc));
            // Keyed by document id; if two elements share an id, the later one takes the map slot
            // while both stay in the list.
            assetMap.put(asset.getTTVId().getId(), asset);
            assetList.add(asset);
        }
        // Example: A (id -1) relates to B (id -2), and both are in the document. B is added as A's
        // child, the relation leaves A's list, and B leaves the result, leaving [A]. A relation to
        // id 42, which is absent from the document, keeps its placeholder.
        for (Relation relation : docRelations) {
            Asset asset = assetMap.get(relation.getTargetAsset().getTTVId().getId());
            if (asset != null) {
                Asset ownerAsset = relation.getOwnerAsset();
                ownerAsset.addChild(asset);
                relation.setOwnerAsset(null);
                ownerAsset.getRelations().remove(relation);
                // Only roots remain: an asset that is the target of any in-document relation is
                // reached through its owner.
                assetList.remove(asset);
            }
        }
        docRelations.clear();
        // Negative ids marked new assets when they were written, so they go back to 0.
        for (Asset asset : assetList) {
            zeroOutTTVId(asset);
        }
        return assetList;
    }

    /**
     * Walks relation targets only, not children added by addChild; after the second pass these are
     * the placeholders for targets outside the document.
     */
    private void zeroOutTTVId(Asset asset) {
        if (asset.getTTVId().getId() < 0) {
            asset.setTTVId(new TTVId(0l));
        }
        for (Relation relation : asset.getRelations()) {
            zeroOutTTVId(relation.getTargetAsset());
        }
    }

    /**
     * Direct children only, matched by full prefixed name; text and comment nodes are named #text
     * and #comment, so they never match and the cast stays valid.
     */
    private List<Element> getNamedChildren(Element element, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elementChild = children.item(i);
            if (elementChild != null && elementChild.getNodeName().equals(name)) {
                result.add((Element) elementChild);
            }
        }
        return result;    
    }

    /**
     * Depth-first: each target is written, then its own targets. Targets whose ids are already in
     * the set are skipped with their own targets, so relations that form a cycle end.
     */
    private List<Element> relationshipRoller(Set<TTVId> ids, List<Relation> relationships) {
        List<Element> elements = new ArrayList<Element>();
        for (Relation relation : relationships) {
            Asset asset = relation.getTargetAsset();
            // Checking before recursing matters: assetRoller alone would return null here, but the
            // loop would still descend into the target's relations.
            if (ids.contains(documentId(asset))) {
                continue;
            }
            elements.add(assetRoller(ids, asset));
            elements.addAll(relationshipRoller(ids, asset.getRelations()));
        }
        return elements;
    }

    /**
     * An asset with a nonzero getId() keeps its TTVId. Otherwise the asset is looked up by
     * identity, so two distinct new assets never share an id. Example: the first new asset gets -1
     * - 0 = -1, the next -2, and numbering continues across bind calls on the same Binder.
     */
    private TTVId documentId(Asset asset) {
        if (asset.getId() != 0) {
            return asset.getTTVId();
        }
        if (!newAssetIds.containsKey(asset)) {
            newAssetIds.put(asset, -1L - newAssetIds.size());
        }
        return new TTVId(newAssetIds.get(asset));
    }

    /**
     * Builds the type element, then tns:Fields holding the asset's fields followed by
     * tns:TTVId/tns:Id, then one tns:Relation per relation naming the target's document id.
     */
    private Element assetRoller(Set<TTVId> ids, Asset asset) {
        TTVId assetId = documentId(asset);
        if (ids.contains(assetId)) {
            return null;
        }
        // The id is recorded before the kind check, so an asset that is neither Group nor Item
        // still counts as written.
        ids.add(assetId);
        Document doc = null;
        try {
            builder = XmlUtil.borrowDocumentBuilder();
            doc = builder.newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Element element = null;
        // Only the exact string 1.2 changes the output; under any other version every group is
        // written as tns:Group.
        String ttvBinderVersion = CompatibilityInfo.getInstance().getTtvBinderVersion();
        if (asset instanceof Group) {
        	String assetType = ((Group) asset).getType();
        	if(ttvBinderVersion.equals("1.2")) {
        		if((assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name())) || (assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()))) {
                    element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
                } else {
                    element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
                }
        	} else {
        		element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
        	}       	
        	element.setAttribute(TYPE, ((Group) asset).getType());
        } else if (asset instanceof Item){
            element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
            element.setAttribute(TYPE, ((Item) asset).getType());
        } else {
        	return null;
        }
        // FieldBinder builds a separate document, and only the element children of its root are
        // copied into tns:Fields.
        NodeList sourceFieldNodes = new FieldBinder().buildXml(asset.getFields()).getDocumentElement().getChildNodes();
        Element movedFields = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
        for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
            Node item = sourceFieldNodes.item(i);
            if (item instanceof Element) {
                movedFields.appendChild(doc.importNode(item, true));
            }
        }
        Element ttvIdEle = doc.createElementNS(XMLNS_TNS_VALUE, TTVID);
        Element idEle = doc.createElementNS(XMLNS_TNS_VALUE, ID);
        idEle.setTextContent("" + assetId.getId());
        ttvIdEle.appendChild(idEle);
        movedFields.appendChild(ttvIdEle);
        element.appendChild(movedFields);
        for (Relation relation : asset.getRelations()) {
            Element relationElement = doc.createElementNS(XMLNS_TNS_VALUE, RELATION);
            relationElement.setAttribute(TYPE, RelationFactory.getType(relation));
            Element targetElement = doc.createElementNS(XMLNS_TNS_VALUE, TARGET);
            Element idElement = doc.createElementNS(XMLNS_TNS_VALUE, ID);
            // This may give a target its negative id before the target itself is written; the
            // identity map keeps both uses equal.
            idElement.setTextContent("" + documentId(relation.getTargetAsset()).getId());
            targetElement.appendChild(idElement);
            relationElement.appendChild(targetElement);
            element.appendChild(relationElement);
        }
        return element;
    }

}
