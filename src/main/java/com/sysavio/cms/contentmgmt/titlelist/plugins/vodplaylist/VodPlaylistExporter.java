/*
 * Writes an asset list to an XML file: a root element holding one segment element per list entry,
 * in list order. export reads each entry's asset from its title and requires a provider id and an
 * asset id field. It copies optional per-entry metadata into attributes, then asks
 * generateFilePath for the target path. A default Transformer serializes the DOM there, and the
 * path is returned to the caller.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.vodplaylist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The VOD Playlist Exporter implementation produces an XML file for a VOD
 * playlist.
 * 
 */
public class VodPlaylistExporter implements IAssetListExporter
{
    /**
     * The value of the first field matching this path becomes the segment's providerID attribute.
     */
    private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";

    public VodPlaylistExporter()
    {

    }

    /**
     * The file is written only after every entry has been converted, so a missing id field on any
     * entry aborts the export before anything reaches disk.
     */
    public String export(AssetList assetList, String dirPath) throws AssetListExporterException
    {
        DocumentBuilder builder = null;
        try
        {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        catch (ParserConfigurationException e1)
        {

            e1.printStackTrace();
        }
        Document doc = builder.newDocument();

        Element root = doc.createElement("root");
        doc.appendChild(root);
        
        List<AssetListAssetMap> listAssets = assetList.getAssetsMap();
        // Positions are 1-based and follow list order; the third entry gets position "3".
        int position = 1;

        for (AssetListAssetMap alam : listAssets)
        {

            long assetId = alam.getAssetId();
            // The asset is looked up on the entry's own title by the stored asset id.
            Asset asset = alam.getTitle().getAsset(assetId);

            String assetType = asset.getAssetType();
            // A one-element type list limits the field lookup to the asset's own type.
            List<String> assetTypeList = new ArrayList<String>();
            assetTypeList.add(assetType);
            List<Field> providerIdList = asset.getAllFieldsForXpath(assetTypeList, PROVIDER_ID_XPATH);
            // A missing provider id fails the whole export with MISSING_ASSET_FIELD rather than
            // skipping the entry.
            if (providerIdList == null || providerIdList.size() == 0)
            {
                // throw an exception here
                AssetListExporterException ex = new AssetListExporterException();
                ex.add(AssetListErrorCode.MISSING_ASSET_FIELD);
                throw ex;
            }

            // When several fields match, only the first is used.
            String providerIdValue = providerIdList.get(0).getValue();
            List<Field> assetIdList = asset.getAllFieldsForXpath(assetTypeList, ASSET_ID_XPATH);

            // The same rule applies to the asset id: a missing field fails the whole export with
            // MISSING_ASSET_FIELD.
            if (assetIdList == null || assetIdList.size() == 0)
            {
                // throw an exception here
                AssetListExporterException ex = new AssetListExporterException();
                ex.add(AssetListErrorCode.MISSING_ASSET_FIELD);
                throw ex;
            }

            String assetIdValue = assetIdList.get(0).getValue();

            Element segment = doc.createElement("segment");
            // segmentID carries the list-entry id, not the asset id, which goes into assetID.
            segment.setAttribute("segmentID", alam.getId() + "");
            segment.setAttribute("providerID", providerIdValue);
            segment.setAttribute("assetID", assetIdValue);
            segment.setAttribute("position", Integer.toString(position));

            position++;

            // The NPT attributes appear only when the metadata exists and holds an integer value.
            AssetListElementMetadata startNpt = alam.getAssetListElementMetadata("startNPT");
            if (startNpt != null && startNpt.getIntegerValue() != null)
            {
                segment.setAttribute("startNPT", startNpt.getIntegerValue() + "");
            }

            AssetListElementMetadata endNpt = alam.getAssetListElementMetadata("endNPT");
            if (endNpt != null && endNpt.getIntegerValue() != null)
            {
                segment.setAttribute("endNPT", endNpt.getIntegerValue() + "");
            }

            AssetListElementMetadata usageElement = alam.getAssetListElementMetadata("usage");
            // Text attributes are left out when the value is null or empty, so an empty value
            // never shows up as an empty attribute.
            if (usageElement != null && usageElement.getStringValue() != null
                    && !usageElement.getStringValue().equals(""))
            {
                segment.setAttribute("usage", usageElement.getStringValue() + "");
            }

            AssetListElementMetadata trickmodeRestrictedElement = alam
                    .getAssetListElementMetadata("trickModeRestricted");
            if (trickmodeRestrictedElement != null && trickmodeRestrictedElement.getStringValue() != null
                    && !trickmodeRestrictedElement.getStringValue().equals(""))
            {
                segment.setAttribute("trickModeRestricted", trickmodeRestrictedElement.getStringValue() + "");
            }
            
            AssetListElementMetadata displayRestrictedElement = alam.getAssetListElementMetadata("displayRestricted");
            if (displayRestrictedElement != null && displayRestrictedElement.getStringValue() != null
                    && !displayRestrictedElement.getStringValue().equals(""))
            {
                segment.setAttribute("displayRestricted", displayRestrictedElement.getStringValue() + "");
            }
            
            AssetListElementMetadata segmentNameElement = alam.getAssetListElementMetadata("segmentName");
            if (segmentNameElement != null && segmentNameElement.getStringValue() != null
                    && !segmentNameElement.getStringValue().equals(""))
            {
                segment.setAttribute("segmentName", segmentNameElement.getStringValue() + "");
            }
         
            AssetListElementMetadata rollsRestrictedElement = alam.getAssetListElementMetadata("rollsRestricted");
            if (rollsRestrictedElement != null && rollsRestrictedElement.getStringValue() != null
                    && !rollsRestrictedElement.getStringValue().equals(""))
            {
                segment.setAttribute("rollsRestricted", rollsRestrictedElement.getStringValue() + "");
            }
            
            AssetListElementMetadata contentRestrictedElement = alam.getAssetListElementMetadata("contentRestricted");
            if (contentRestrictedElement != null && contentRestrictedElement.getStringValue() != null
                    && !contentRestrictedElement.getStringValue().equals(""))
            {
                segment.setAttribute("contentRestricted", contentRestrictedElement.getStringValue() + "");
            }
                       
            // Segments are appended in iteration order, matching their position numbers.
            root.appendChild(segment);

        }
        
        // The path is worked out only after the DOM is complete.
        String filePath = generateFilePath(assetList.getId(),dirPath, assetList);
        try
        {
            Source source = new DOMSource(doc);
            File file = new File(filePath);
            Result result = new StreamResult(file);
            // A default Transformer is an identity transform: it copies the DOM unchanged into the
            // file.
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(source, result);
        }
        catch (TransformerConfigurationException e)
        {

            // A configuration or transform failure is reported as a bare
            // AssetListExporterException with no error code.
            throw new AssetListExporterException();
        }
        catch (TransformerException e)
        {

            throw new AssetListExporterException();
        }
        return filePath;
    }

    /**
     * Treats folderPath as a folder when it is an existing directory or its absolute path ends
     * with the list type, and builds a new file name inside it; any other folderPath is used as
     * the full file path.
     */
    private String generateFilePath(long id, String folderPath,AssetList al)
    {       
        File file = new File(folderPath);
        String fileName = "";
        if (file.isDirectory() || file.getAbsolutePath().endsWith(al.getType()))
        {
            
            final String EXPORT_FILENAME_PREFIX = "TitleList";
            final String EXPORT_FILENAME_DELIMITER = "_";
            final String EXPORT_FILENAME_EXTEN = ".xml";
            // For list id 42 this gives "TitleList_42_<current millis>.xml", so repeated exports
            // of one list get distinct names.
            fileName = EXPORT_FILENAME_PREFIX + EXPORT_FILENAME_DELIMITER + id + EXPORT_FILENAME_DELIMITER +      
                    Calendar.getInstance().getTimeInMillis() + EXPORT_FILENAME_EXTEN;
            File f = new File(folderPath,
                    fileName);
            return f.getAbsolutePath();
        }
        else
        {
            // folderPath is not a folder here, so it is returned as the output file path itself.
            return file.getAbsolutePath();
        }
    }
}
