/*
 * Turns one root asset and its related assets into a single XML document under an ECMFSpec root
 * element. convert creates a new document and stores it in the doc field, and every build and add
 * method creates its nodes in that field, so nothing can be built before convert has run.
 * assetRoller walks the root's related assets in a fixed order (title, movies, previews, each item
 * type, seasons, files, fields, referenced title ids). Each related asset becomes an element
 * holding its file, field and unparsable-field children. Field lists are rendered by
 * ECMFFieldBinder in a separate document and copied into doc.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECMFAssetToDocConverter {

	private DocumentBuilder builder;
	/**
	 * Target document for the current conversion; it is replaced at the start of each convert
	 * call, and all created and imported nodes belong to it.
	 */
	private Document doc;
	private static final Logger logger = Logger.getLogger(ECMFAssetToDocConverter.class);

	public Document convert(List<Asset> assets) {
        // A failure to get a builder or create the document is rethrown unchecked, so callers see
        // a RuntimeException rather than a partial document.
        try {
            builder = XmlUtil.borrowDocumentBuilder();
            doc = builder.newDocument();
        } catch (Exception e) {
            throw new RuntimeException( e );
        }

        // build root asset element
		List<Element> elements = new ArrayList<Element>();
		// Only the first asset is converted; with three assets the warning reports 3 and the other
		// two are dropped. An empty list fails at get(0).
		if(assets.size() > 1) {
			logger.warn(assets.size() + " root assets have been requested to be converted into ECMF doc. Will convert only the first one.");
		}
		Asset asset = assets.get(0);
		elements.add(assetRoller(asset));
		Element root = doc.createElement("ECMFSpec");

		// The xsi prefix and its namespace are written as plain attributes, which puts both
		// declarations on the root element's start tag when serialized.
		root.setAttribute("xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("documentId", String.valueOf(asset.getId()));
		root.setAttribute("revision", String.valueOf(asset.getLatestRevisionNumber()));
		if (asset.getOriginalAssetID() != null) {
			root.setAttribute("originalDocumentId", String.valueOf(asset.getOriginalAssetID()));
		}
		if (asset.getOriginalRevisionNumber() != null) {
			root.setAttribute("originalDocumentRevision", String.valueOf(asset.getOriginalRevisionNumber()));
		}
        // The root asset is cast to Group here and in assetRoller, so it must be a Group instance
        // or a ClassCastException is thrown.
        if (((Group) asset).getSeriesDocumentId() != null) {
            root.setAttribute("seriesDocumentId", String.valueOf(((Group) asset).getSeriesDocumentId()));
        }
        if (((Group) asset).getSeasonAssetId() != null) {
            root.setAttribute("seasonAssetId", String.valueOf(((Group) asset).getSeasonAssetId()));
        }
		// add the asset elements to the document body
		doc.appendChild(root);
		for(Element e : elements) {
            if(e==null) {
                continue;
            }
			// importNode makes a deep copy owned by doc, and the copy is what gets appended.
			Node elementCopy = doc.importNode(e, true);
			root.appendChild(elementCopy);
		}

		return doc;
	}

    /**
     * Builds the element tree for the root asset; the calls below fix the order of its children in
     * the output.
     */
    private Element assetRoller(Asset rootAsset){
    	Element rootAssetElement = buildAssetElement(rootAsset, true);

	        //title
	        List<Asset> titleAssets = rootAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
	        // The title element is written only when exactly one title asset exists; with none or
	        // with two or more, no title appears and nothing is logged.
	        if(titleAssets != null && titleAssets.size() == 1) {
	            Element titleElement = buildAssetElement(titleAssets.get(0),true);
				//title files
				for(Relation r : titleAssets.get(0).getRelations()) {
					// Only relations whose target type is FILE become File children; other related
					// assets are handled by the typed passes.
					if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
						Element fileElement = buildFileElement(r.getTargetAsset());
						titleElement.appendChild(fileElement);
					}
				}
				//title fields
	            Element fieldsElement = buildFieldsElement(titleAssets.get(0));
	            titleElement.appendChild(fieldsElement);
                //title un-parsable fields
	            Element upElement = buildUnparsableFieldsElement(titleAssets.get(0));
	            if(upElement!=null) {
                    titleElement.appendChild(upElement);
                }
	            rootAssetElement.appendChild(titleElement);
	        }

	        /************************ for movies and previews ****************/
	        addMovieOrPreviewElements(rootAsset, rootAssetElement, Group.GroupType.MOVIE.name());
	        // Movies are all appended before previews because of the call order.
	        addMovieOrPreviewElements(rootAsset, rootAssetElement, Group.GroupType.PREVIEW.name());


	        /*********posters and boxcovers go under root asset******************/

	        // posters
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.POSTER.name());
	        // box covers
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.BOXCOVER.name());
	        // tricks
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.TRICK.name());
	        // encryptedavpcombinations
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.ENCRYPTED.name());
	        // barkers
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.BARKER.name());
	        // moviesegmentgroup
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.MOVIESEGMENTGROUP.name());
	        // previewsegmentgroup
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.PREVIEWSEGMENTGROUP.name());
	        // display
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.DISPLAY.name());
	        // game
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.GAME.name());
	        // audio
	        addMultipleAssetElements(rootAsset, rootAssetElement, Item.ItemType.AUDIO.name());

	        /*********Seasons ******************/

	        // group season
	        addSeasonElements(rootAsset, rootAssetElement, Group.GroupType.SEASON.name());

	        /*************root files**************/
	        for(Relation r : rootAsset.getRelations()) {
	        	// Root files come after all related-asset elements and before the root's Fields
	        	// element.
	        	if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					rootAssetElement.appendChild(fileElement);
				}
	        }

			/*************root fields**************/
			Element fieldsElement = buildFieldsElement(rootAsset);
			rootAssetElement.appendChild(fieldsElement);
            /** root un-parsable fields. **/
            Element upElement = buildUnparsableFieldsElement(rootAsset);
            if(upElement!=null) {
                rootAssetElement.appendChild(upElement);
            }

			// A null list adds nothing, an empty list adds one ReferencedTitleId element with
			// empty text, and a list such as [5, 7] adds two elements with text "5" and "7".
			List<Long> refTitleIds = ((Group) rootAsset).getReferencedTitleIds();
			if (refTitleIds != null) {
				Element refIdElement = null;
				if (refTitleIds.isEmpty()) {
					refIdElement = buildRefTitleIdElement("");
					rootAssetElement.appendChild(refIdElement);
				} else {
					for (Long titleId : refTitleIds) {
						refIdElement = buildRefTitleIdElement(titleId.toString());
						rootAssetElement.appendChild(refIdElement);
					}
				}
			}
	        return rootAssetElement;
	}

	/**
	 * Adds an element for only the first asset of the given type under the package element,
	 * logging a warning when more than one exists; the element contains its files, fields and any
	 * unparsable fields.
	 */
	private void addAssetElement(Asset packageAsset, Element packageElement, String itemType) {
		List<Asset> assets = packageAsset.getAllAssetsOfType(itemType);
		if(assets==null || assets.size()==0) {
			return;
		}

		if(assets.size()>1) {
			logger.warn("Found multiple assets of type: "+itemType+" Will add the first one to the doc.");
		}

		Element assetElement = buildAssetElement(assets.get(0), true);
		// files
		for(Relation r : assets.get(0).getRelations()) {
			if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
				Element fileElement = buildFileElement(r.getTargetAsset());
				assetElement.appendChild(fileElement);
			}
		}
		// fields
		Element fieldsElement = buildFieldsElement(assets.get(0));
		assetElement.appendChild(fieldsElement);
        /** un-parsable fields. **/
        Element upFieldsElement = buildUnparsableFieldsElement(assets.get(0));
        if(upFieldsElement!=null) assetElement.appendChild(upFieldsElement);

		packageElement.appendChild(assetElement);
	}

	/**
	 * Adds one element per asset of the given type, in list order, each with its files, fields and
	 * optional unparsable fields. A null or empty list adds nothing.
	 */
	private void addMultipleAssetElements(Asset parentAsset, Element parentElement,
			String itemType) {
		List<Asset> assets = parentAsset.getAllAssetsOfType(itemType);
		if(assets==null || assets.size()==0) {
			return;
		}
		for(Asset a : assets) {
			Element assetElement = buildAssetElement(a, true);
			// file
			for(Relation r : a.getRelations()) {
				if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			// fields
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);
            /** un-parsable fields. **/
            Element upFieldsElement = buildUnparsableFieldsElement(a);
            if(upFieldsElement!=null) assetElement.appendChild(upFieldsElement);

			parentElement.appendChild(assetElement);
		}
	}

	/**
	 * Unlike addMultipleAssetElements, only a null list returns early; an empty list simply adds
	 * no elements.
	 */
	private void addMovieOrPreviewElements(Asset packageAsset, Element packageElement, String groupType) {
		List<Asset> assets = packageAsset.getAllAssetsOfType(groupType);
		if(assets==null) {
			return;
		}
		for(Asset a : assets) {
			Element assetElement = buildAssetElement(a, true);
            // logical clips
            for(Relation r : a.getRelations()) {
                if(r.getTargetAsset().getType().equals(Item.ItemType.LOGICALCLIP.name())) {
                    Element logicalClipElement = buildLogicalClipElement(r.getTargetAsset());
                    assetElement.appendChild(logicalClipElement);
                }
            }
			// files
			for(Relation r : a.getRelations()) {
				if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}

			// fields

			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);
            /** un-parsable fields. **/
            Element upFieldsElement = buildUnparsableFieldsElement(a);
            if(upFieldsElement!=null) assetElement.appendChild(upFieldsElement);

			packageElement.appendChild(assetElement);
		}
	}

    /**
     * Logical clips are built with setOriginalAssetId false, so they never carry an
     * originalAssetId attribute.
     */
    private Element buildLogicalClipElement(Asset logicalClipAsset) {
        Element logicalClipAssetElement = buildAssetElement(logicalClipAsset, false);
            //files


        for(Relation r : logicalClipAsset.getRelations()) {
            // Uses getAssetType rather than getType to match FILE, the same check that
            // buildFileElement uses for nested files.
            if(r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
                Element fileElement = buildFileElement(r.getTargetAsset());
                logicalClipAssetElement.appendChild(fileElement);
            }
        }

            // fields
        Element fields = buildFieldsElement(logicalClipAsset);
        logicalClipAssetElement.appendChild(fields);
        /** un-parsable fields. **/
        Element upFields = buildUnparsableFieldsElement(logicalClipAsset);
        if(upFields!=null) logicalClipAssetElement.appendChild(upFields);


        return logicalClipAssetElement;
    }

    /**
     * Each season gets its posters and box covers nested inside it, then its files, Fields and
     * unparsable fields, matching the order used for the root.
     */
    private void addSeasonElements(Asset seriesAsset, Element seriesElement, String groupType) {
		List<Asset> assets = seriesAsset.getAllAssetsOfType(groupType);
		if(assets==null) {
			return;
		}
		for(Asset a : assets) {
			Element assetElement = buildAssetElement(a, true);
			// posters
			addMultipleAssetElements(a, assetElement, Item.ItemType.POSTER.name());
			// box covers
			addMultipleAssetElements(a, assetElement, Item.ItemType.BOXCOVER.name());
			// files
			for(Relation r : a.getRelations()) {
				if(r.getTargetAsset().getType().equals(Item.ItemType.FILE.name())) {
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
			// fields
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);
            /** un-parsable fields. **/
            Element upFieldsElement = buildUnparsableFieldsElement(a);
            if(upFieldsElement!=null) assetElement.appendChild(upFieldsElement);

			seriesElement.appendChild(assetElement);
		}
	}

	//build asset element. need to add it with in corresponding parent asset element later
    private Element buildAssetElement(Asset asset, boolean setOriginalAssetId) {
        Element assetElement = doc.createElement(AssetType.valueOf(asset.getAssetType()).toString());
        assetElement.setAttribute("assetId", String.valueOf(asset.getTTVId().getId()));
        // originalAssetId is written only when the caller asks for it and the asset has one, so a
        // null value leaves the attribute out.
        if(setOriginalAssetId && asset.getOriginalAssetID()!=null) {
            assetElement.setAttribute("originalAssetId", String.valueOf(asset.getOriginalAssetID()));
        }

        return assetElement;
    }

    /**
     * Always returns a Fields element, even when there are no parsable fields; in that case it is
     * empty.
     */
    private Element buildFieldsElement(Asset asset) {
        List<Field> parsableFields = new ArrayList<Field> ();
        for(Field f : asset.getFields()) {
            if(f.getParsable()) {
                parsableFields.add(f);
            }
        }

        ECMFFieldBinder fieldBinder = new ECMFFieldBinder();
        // The binder returns its own document, so its nodes must be imported into doc before they
        // can be appended.
        NodeList sourceFieldNodes = fieldBinder.buildXml(parsableFields).getDocumentElement().getChildNodes();
        Element fields = doc.createElement("Fields");

        for(int i=0;i<sourceFieldNodes.getLength();i++) {
            Node item = sourceFieldNodes.item(i);
            // Only element children of the binder's root are copied; text and whitespace nodes
            // between them are skipped.
            if(item instanceof Element) {
                fields.appendChild(doc.importNode(item, true));
            }
        }
        return fields;
    }

    /** un-parsable fields. **/
    private Element buildUnparsableFieldsElement(Asset asset){
        List<Field> unParsableFields = new ArrayList<Field>();
        for(Field f : asset.getFields()){
            if(!f.getParsable()){
                unParsableFields.add(f);
            }
        }
        // The list may be empty; whether that yields null or an empty document is up to the
        // binder.
        ECMFFieldBinder fieldBinder = new ECMFFieldBinder();
        Document upfs = fieldBinder.buildUnparsableFields(unParsableFields);
        if(upfs==null) return null;

        NodeList sourceFieldNodes = upfs.getDocumentElement().getChildNodes();
        // Same copy pattern as buildFieldsElement: the binder's root element is dropped and its
        // element children go under a new UnparsableFields element.
        Element upFields = doc.createElement("UnparsableFields");
        for(int i=0;i<sourceFieldNodes.getLength();i++) {
            Node item = sourceFieldNodes.item(i);
            if(item instanceof Element) {
                upFields.appendChild(doc.importNode(item, true));
            }
        }
        return upFields;
        
    }

    /**
     * File elements take no originalAssetId attribute. File relations of a file are built by
     * recursion, so the nesting follows the relation chain and ends only at files with no file
     * relations.
     */
    private Element buildFileElement(Asset fileAsset) {
        Element fileElement = doc.createElement(AssetType.FILE.toString());
        fileElement.setAttribute("assetId", String.valueOf(fileAsset.getTTVId().getId()));

        for(Relation r : fileAsset.getRelations()) {
            // Nested File children are appended before this file's Fields element.
            if(r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name())) {
                Element childFileElement = buildFileElement(r.getTargetAsset());
                fileElement.appendChild(childFileElement);
            }
        }

        // fields of file
        Element fileFields = buildFieldsElement(fileAsset);
        fileElement.appendChild(fileFields);

        /** un-parsable fields of file. **/
        Element upFieldsElement = buildUnparsableFieldsElement(fileAsset);
        if(upFieldsElement!=null) fileElement.appendChild(upFieldsElement);

        return fileElement;
    }

	/**
	 * The id is set as text content, so an empty string gives an element with no text.
	 */
	private Element buildRefTitleIdElement(String refTitleId) {
		Element idElement = doc.createElement("ReferencedTitleId");
		idElement.setTextContent(refTitleId);
		return idElement;
	}
}
