/*
 * Exports an asset list to an XML file. Each asset map entry's title metadata is bound to a DOM,
 * the node for that entry's asset id is found and serialised, and the list is marshalled into a
 * record document. Each serialised fragment is then parsed back and placed under the matching
 * child of the first assets element. The fragment list is kept in asset map order, so index i
 * links a fragment to the i-th placeholder. The document is saved under a timestamped name in the
 * given folder, and its absolute path is returned.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.basic;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BasicExporter implements IAssetListExporter {

    /**
     * Shared static log4j logger wrapped in TitleWoContextLogger; every method here logs through
     * it.
     */
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(BasicExporter.class));

    /**
     * A missing or unconvertible asset is logged and its placeholder left as marshalled. A builder
     * configuration error or a save error ends the export with AssetListExporterException.
     */
    @Override
    public String export(AssetList assetList, String dirPath) throws AssetListExporterException {

        // marshall the title list

        Binder binder = new Binder();
        // Holds one entry per asset map entry, in iteration order, and an entry may be null; the
        // insertion loop below relies on this index alignment.
        List<String> assetsTtvRepresentation = new ArrayList<>();

        // collect all the ttv representation from the assets
        for (AssetListAssetMap assetMap : assetList.getAssetsMap()) {
            logger.debug("processing Title = " + assetMap.getTitle().getId());
            Document doc = binder.bind(assetMap.getTitle().getAsset());
            // we need to isolate the asset from this metadata
            NodeList itemNl = doc.getElementsByTagName("tns:Item");
            NodeList groupNl = doc.getElementsByTagName("tns:Group");
            // Stays null when neither an Item nor a Group carries this asset id.
            Node theOne = null;
            boolean skip = false;
            for (int i = 0; i < itemNl.getLength(); i++) {
                Node n = itemNl.item(i);
                if (isThisTheAsset(assetMap.getAssetId(), n)) {
                    theOne = n;
                    skip = true;
                    break;
                }
            }
            // skip is set only when an Item matched, so Group elements are searched just as a
            // fallback.
            if (!skip) {
                for (int i = 0; i < groupNl.getLength(); i++) {
                    Node n = groupNl.item(i);
                    if (isThisTheAsset(assetMap.getAssetId(), n)) {
                        theOne = n;
                        break;
                    }
                }
            }

            // A conversion error is logged and null is stored, so the list still keeps one slot
            // per asset.
            String stringTtvRepresentation = null;
            try {
                stringTtvRepresentation = XMLDocumentUtility.convertToString(theOne);
            }
            catch (Exception e) {
                logger.error("convert error", e);
            }

            assetsTtvRepresentation.add(stringTtvRepresentation);
        }

        // generate the record
        AssetListConverterRecord converterRecord = new AssetListConverterRecord(assetList, assetsTtvRepresentation);

        // marshal the record to get the xml
        AssetListBasicMarshaller<AssetListConverterRecord> marshaller = new AssetListBasicMarshaller<>();
        // The cast assumes marshal returns a whole Document; its asset elements are counted to
        // drive the insertion loop.
        Document result = (Document) marshaller.marshal(converterRecord);

        NodeList nodes = result.getElementsByTagName("asset");

        // place each asset ttv under assets.#.asset
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            // the asset fragments never carry a DOCTYPE, so reject any to keep external entities out
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder = builderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            logger.error("error creating builder", e);
            throw new AssetListExporterException();
        }
        // Index i is used both into the fragment list and into the child nodes of the first assets
        // element, so both must line up with the asset map order.
        int assetsCounter = nodes.getLength();
        for (int i = 0; i < assetsCounter; i++) {
            String content = assetsTtvRepresentation.get(i);
            // conversion failures were already logged above
            if (content == null) {
                continue;
            }
            InputSource inputAssetTtvRepresentation = new InputSource(new StringReader(content));
            try {
                Document asset = builder.parse(inputAssetTtvRepresentation);
                // adoptNode moves the parsed root into result, because a node owned by another
                // document cannot be appended directly.
                Node assetNode = result.adoptNode(asset.getFirstChild());
                Node assetsNode = result.getElementsByTagName("assets").item(0);
                // Clearing the text content removes whatever the marshaller wrote into the
                // placeholder before the parsed asset is appended.
                assetsNode.getChildNodes().item(i).setTextContent("");
                assetsNode.getChildNodes().item(i).appendChild(assetNode);

            }
            catch (Exception e) {
                logger.error("error creating asset node", e);
            }
        }

        // save to file
        String filePath = generateFilePath(assetList.getId(), dirPath);
        // A failed save aborts the export, with the save error as the cause.
        try {
            XMLDocumentUtility.save(result, filePath);
        }
        catch (Exception e) {
            logger.error("error saving xml", e);
            AssetListExporterException expException = new AssetListExporterException();
            expException.initCause(e);
            throw expException;
        }
        return filePath;
    }

    /**
     * Treats the first child of n as the fields container and compares the trimmed text of its
     * first tns:TTVId child with assetId; for example, a TTVId holding " 42 " matches 42. A
     * non-numeric id, missing child or other exception is logged as a warning and counts as no
     * match.
     */
    private boolean isThisTheAsset(long assetId, Node n) {

        try {
            Node fieldsNode = n.getChildNodes().item(0);
            NodeList children = fieldsNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node ttvidNode = children.item(i);

                if (ttvidNode == null)
                    return false;

                if ("tns:TTVId".equals(ttvidNode.getNodeName())) {
                    String id = ttvidNode.getFirstChild().getTextContent().trim();
                    // Only the first TTVId child is checked; later children are never examined.
                    return (assetId == Long.parseLong(id));
                }
            }
            return false;
        }
        catch (Exception e) {
            logger.warn("error checking asset", e);
            return false;
        }

    }

    /**
     * Builds TitleList_<id>_<current millis>.xml, so id 42 gives TitleList_42_ followed by the
     * millisecond clock and .xml. The name is resolved inside folderPath and returned as an
     * absolute path.
     */
    private String generateFilePath(long id, String folderPath) {

        String exportFileNamePrefix = "TitleList";
        String exportFileNameDelimiter = "_";
        String exportFileNameExten = ".xml";

        String fileName = exportFileNamePrefix + exportFileNameDelimiter + id + exportFileNameDelimiter +  Calendar.getInstance().getTimeInMillis() + exportFileNameExten;
        File f = new File(folderPath, fileName);

        return f.getAbsolutePath();
    }
}
