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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for taking assets and translating them to XML
 * representation.
 */
public class Binder {
    /**
     * The name of the element that will contain a ttv asset.
     */
    private static final String TTVSPEC = "tns:TTVSpec";

    /**
     * The group element.
     */
    private static final String GROUP = "tns:Group";

    /**
     * The Fields element.
     */
    private static final String FIELDS = "tns:Fields";

    /**
     * The TTVId element.
     */
    private static final String TTVID = "tns:TTVId";

    /**
     * The Id element.
     */
    private static final String ID = "tns:Id";

    /**
     * The Relation Element
     */
    private static final String RELATION = "tns:Relation";

    /**
     * The Target element.
     */
    private static final String TARGET = "tns:Target";

    /**
     * The item element.
     */
    private static final String ITEM = "tns:Item";

    /**
     * The type attribute name.
     */
    private static final String TYPE = "type";

    /**
     * Attribute begin to include the tns name space in the XML.
     */
    private static final String XMLNS_TNS_NAME = "xmlns:tns";

    /**
     * Attribute to use the tns namespace with the value being the url.
     */
    private static final String XMLNS_TNS_VALUE = "http://www.media.example/TTVSchema";

    /**
     * Attribute begin to include the xsi name space in the XML.
     */
    private static final String XMLNS_XSI_NAME = "xmlns:xsi";

    /**
     * Attribute to use the xsi namespace with the value being the url.
     */
    private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2000/XMLSchema-instance";

    /**
     * Attribute begin to include the XSI schema location in the XML.
     */
    private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";

    /**
     * Value of the XSI schema location attribute.
     */
    private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.media.example/TTVSchema TTVSpec.xsd";

    /**
     * The builder is used to build a document out of an XML.
     */
    private DocumentBuilder builder;

    /**
     * Creates and initializes all the needed to do its job.
     */
    public Binder() {
        try {
            builder = XmlUtil.createDocumentBuilder();
        } catch (ParserConfigurationException e) {
            builder = null;
        }
    }

    /**
     * This method takes the asset passed and translates it into a
     * TTV Spec document.
     *
     * @param asset
     *            the asset to convert
     * @return the document that represents the asset.
     */
    public Document bind(final Asset asset) {
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(asset);
        return bind(assets);
    }

    /**
     * This method takes the list of assets passed and translates them into a
     * TTV Spec document.
     *
     * @param assets
     *            the assets to convert
     * @return the document that represents the assets.
     */
    public Document bind(final List<Asset> assets) {
        if (assets == null) {
            return null;
        }
        // Shared by every asset and relation walked below, so an asset listed twice or reached
        // through several relations is written only once. Repeats come back as null and are
        // skipped when appending.
        Set<TTVId> assetIds = new HashSet<TTVId>();

        // run trough all the assets, elements is a list of all the assets
        // elements and
        // the relation elements.
        List<Element> elements = new ArrayList<Element>();
        for (Asset asset : assets) {
            elements.add(assetRoller(assetIds, asset));
            // Relation targets are walked depth first and written as siblings under the root, not
            // nested inside their owner.
            elements.addAll(relationshipRoller(assetIds, asset.getRelations()));
        }

        // Each asset element was built in its own document. DOM forbids appending a node from
        // another document, so each one is copied in with importNode.
        Document doc = builder.newDocument();

        Element root = doc.createElementNS(XMLNS_TNS_VALUE, TTVSPEC);
        root.setAttribute("xmlns", XMLNS_TNS_VALUE);
        // Namespace declarations must use the xmlns namespace URI, or DOM rejects the attribute.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
        root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);

        doc.appendChild(root);
        for (Element element : elements) {
            if (element == null) {
                continue;
            }
            Node elementCopy = doc.importNode(element, true);
            root.appendChild(elementCopy);
        }

        return doc;
    }

    /**
     * This method takes a document and translate it to assets, it basically is
     * the opposite of the method above. This method does not knwo anything
     * regarding the spec, for a more severe parsing, look at the method
     * extractXPaths in the FieldBinder.
     *
     * @param doc
     *            the document that will be bounded
     * @return the assets.
     */
    public List<Asset> bind(final Document doc) {
        // this map will be used to later assamble the relationships.
        Map<Long, Asset> assetMap = new HashMap<Long, Asset>();

        // This is the list of all assets from this document.
        List<Asset> assetList = new ArrayList<Asset>();

        // the relations to be added.
        List<Relation> docRelations = new ArrayList<Relation>();

        Asset asset;
        // Only direct children of the root are read; text nodes such as whitespace are skipped.
        NodeList nodeList = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;

            // We process the asset and then the fields.
            asset = null;
            // Matching is by qualified name, so only the "tns" prefix is recognised. Any element
            // not named tns:Group becomes an Item.
            if (element.getNodeName().equals(GROUP)) {
                asset = new Group();
                ((Group) asset).setType(element.getAttribute(TYPE));
            }
            else {
                asset = new Item();
                ((Item) asset).setType(element.getAttribute(TYPE));

            }
            // The fields are copied into a separate document, so removing the TTVId leaves the
            // input unchanged and FieldBinder sees Fields as the document element.
            Document fieldDoc = builder.newDocument();
            // Fields, TTVId and Id must be present. A missing one makes get(0) throw, and
            // non-numeric id text makes parseLong throw.
            Element fields = getNamedChildren(element, FIELDS).get(0);
            Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
            Element ttvIdField = getNamedChildren(fieldsCopy, TTVID).get(0);
            Element idField = getNamedChildren(ttvIdField, ID).get(0);
            long assetId = Long.parseLong(idField.getTextContent());
            asset.setTTVId(new TTVId(assetId));

            // we remove the ttv id field because is not really part of the
            // field space.
            fieldsCopy.removeChild(ttvIdField);
            asset.setRelations(new ArrayList<Relation>());

            List<Relation> relations = asset.getRelations();

            for (Element relationElement : getNamedChildren(element, RELATION)) {
                String type = relationElement.getAttribute(TYPE);
                Element targetElement = getNamedChildren(relationElement, TARGET).get(0);
                Element idElement = getNamedChildren(targetElement, ID).get(0);
                String id = idElement.getTextContent();
                Relation relation = RelationFactory.getInstance(type);
                relation.setOwnerAsset(asset);
                // The target is a placeholder Item that holds only the id; it is replaced below if
                // the target is in this document.
                relation.setTargetAsset(new Item(Long.parseLong(id)));
                relations.add(relation);
                docRelations.add(relation);
            }

            fieldDoc.appendChild(fieldsCopy);
            asset.setFields(new FieldBinder().extractXPaths(fieldDoc));
            // Assets are keyed by id; with duplicate ids the later asset wins in the map, but both
            // stay in the list.
            assetMap.put(asset.getTTVId().getId(), asset);
            assetList.add(asset);
        }

        // so now we have the fields in the fields variable and the relations in
        // the
        // relations so we can start processing the information.
        // we should start adding the relations now.
        for (Relation relation : docRelations) {
            // lets see if we can find the asset.
            Asset a = assetMap.get(relation.getTargetAsset().getTTVId().getId());
            if (a == null) {
                continue;
            }

            Asset ownerAsset = relation.getOwnerAsset();

            ownerAsset.addChild(a);

            // we have to set the owner asset to null and remove it from the
            // list of child relations.
            relation.setOwnerAsset(null);
            ownerAsset.getRelations().remove(relation);
            assetList.remove(a);
        }
        docRelations.clear();
        for (Asset a : assetList) {
            // Negative ids work as temporary keys for linking new assets within one document. For
            // example, -1 and -2 stay distinct while linking, and both become 0 here. Only
            // top-level assets and their remaining relation targets are reset; assets attached as
            // children keep their ids.
            if (a.getTTVId().getId() < 0) {
                a.setTTVId(new TTVId(0L));
            }
            for (Relation r : a.getRelations()) {
                if (r.getTargetAsset().getTTVId().getId() < 0) {
                    r.getTargetAsset().setTTVId(new TTVId(0L));
                }
            }
        }
        return assetList;
    }

    /**
     * This method returns the list of elements that have the name of the
     * parameter.
     *
     * @param element
     *            the parent element that wil be scaned
     * @param name
     *            the name of the child element
     * @return the list of elements.
     */
    private List<Element> getNamedChildren(final Element element, final String name) {
        List<Element> result = new ArrayList<Element>();

        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elementChild = children.item(i);
            // Only direct children are scanned, and names are compared as qualified names, prefix
            // included.
            if (elementChild != null && elementChild.getNodeName().equals(name)) {
                result.add((Element) elementChild);
            }
        }

        return result;
    }

    /**
     * This method takes the relations list passed and appends to the list of
     * xmls
     *
     * @param ids
     *            the list of ids already read.
     * @param relationships
     *            the list of relationships
     * @return the elements of the related assets.
     */
    private List<Element> relationshipRoller(final Set<TTVId> ids, final List<Relation> relationships) {
        List<Element> elements = new ArrayList<Element>();
        for (Relation relation : relationships) {
            Asset asset = relation.getTargetAsset();
            if (ids.contains(asset.getTTVId())) {
                continue;
            }
            elements.add(assetRoller(ids, asset));
            elements.addAll(relationshipRoller(ids, asset.getRelations()));
        }
        return elements;
    }

    /**
     * This is the actual method that transforms the asset in an element.
     *
     * @param ids
     *            the already processed assets.
     * @param asset
     *            the asset to be processed.
     * @return the element that represents the asset
     */
    private Element assetRoller(final Set<TTVId> ids, final Asset asset) {
        // Repeats are detected by TTVId equality in the shared set.
        if (ids.contains(asset.getTTVId())) {
            return null;
        }
        ids.add(asset.getTTVId());

        Document doc = builder.newDocument();
        Element element = null;
        if (asset instanceof Group) {
            element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
            element.setAttributeNS(XMLNS_TNS_VALUE, TYPE, ((Group) asset).getType());
        }
        else if (asset instanceof Item) {
            element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
            element.setAttributeNS(XMLNS_TNS_VALUE, TYPE, ((Item) asset).getType());
        }
        else {
            // Assets that are neither a Group nor an Item produce no element; bind skips the null.
            return null;
        }

        // now we will process the field elements.
        NodeList sourceFieldNodes = new FieldBinder().buildXml(asset.getFields()).getDocumentElement().getChildNodes();

        Element movedFields = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
        // Only element nodes are copied from FieldBinder's output, so text such as whitespace is
        // dropped.
        for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
            Node item = sourceFieldNodes.item(i);
            if (item instanceof Element) {
                movedFields.appendChild(doc.importNode(item, true));
            }
        }

        // The TTVId is added as the last child of Fields. The reader finds it there by name and
        // removes it before extracting fields.
        Element ttvIdEle = doc.createElementNS(XMLNS_TNS_VALUE, TTVID);
        Element idEle = doc.createElementNS(XMLNS_TNS_VALUE, ID);
        idEle.setTextContent("" + asset.getTTVId().getId());
        ttvIdEle.appendChild(idEle);
        movedFields.appendChild(ttvIdEle);

        element.appendChild(movedFields);

        for (Relation relation : asset.getRelations()) {
            Element relationElement = doc.createElementNS(XMLNS_TNS_VALUE, RELATION);
            relationElement.setAttributeNS(XMLNS_TNS_VALUE, TYPE, RelationFactory.getType(relation));
            Element targetElement = doc.createElementNS(XMLNS_TNS_VALUE, TARGET);
            Element idElement = doc.createElementNS(XMLNS_TNS_VALUE, ID);
            // Only the target's id is written here; the target's own element is written separately
            // through relationshipRoller.
            idElement.setTextContent("" + relation.getTargetAsset().getTTVId().getId());
            targetElement.appendChild(idElement);
            relationElement.appendChild(targetElement);

            element.appendChild(relationElement);
        }

        return element;
    }
}
