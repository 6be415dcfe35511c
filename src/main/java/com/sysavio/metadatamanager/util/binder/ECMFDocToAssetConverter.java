/*
 * Turns each child element of the document element into a root asset, recursing through readAsset
 * for nested asset elements, then copies the ECMFSpec attributes onto that root and sets paths
 * over the whole tree. Element names pick the asset kind: group type names give a Group, File
 * gives a File, anything else an Item. Field content is handed to ECMFFieldBinder, each Fields
 * element through a fresh document from the calling thread's builder.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an ECMF document (as ECMFAssetToDocConverter writes it) back into asset trees: the
 * ECMFSpec attributes give the root's document id, revision, original and series ids; each asset
 * element (named after its type, attribute assetId) holds its Fields, UnparsableFields,
 * ReferencedTitleId elements and its child assets.
 */
public class ECMFDocToAssetConverter {

	private static final String FIELDS = "Fields";
	private static final String REFERENCED_TITLE_ID = "ReferencedTitleId";

	public List<Asset> convert(Document doc) {
		Element spec = doc.getDocumentElement();
		List<Asset> assets = new ArrayList<Asset>();
		for (Element element : children(spec)) {
			Asset root = readAsset(element);
			// The ECMFSpec attributes are applied to each root element; getAttribute gives "" for
			// an absent attribute, so missing or blank values leave the asset unchanged, while
			// non-numeric text throws NumberFormatException.
			if (hasText(spec.getAttribute("documentId"))) {
				root.setId(Long.parseLong(spec.getAttribute("documentId")));
			}
			if (hasText(spec.getAttribute("revision"))) {
				root.setLatestRevisionNumber(Integer.parseInt(spec.getAttribute("revision")));
				root.setRevisionNumberUpdated(false);
			}
			if (hasText(spec.getAttribute("originalDocumentId"))) {
				root.setOriginalAssetID(Long.valueOf(spec.getAttribute("originalDocumentId")));
			}
			if (hasText(spec.getAttribute("originalDocumentRevision"))) {
				root.setOriginalRevisionNumber(Integer.valueOf(spec.getAttribute("originalDocumentRevision")));
			}
			if (root instanceof Group) {
				if (hasText(spec.getAttribute("seriesDocumentId"))) {
					((Group) root).setSeriesDocumentId(Long.valueOf(spec.getAttribute("seriesDocumentId")));
				}
				if (hasText(spec.getAttribute("seasonAssetId"))) {
					((Group) root).setSeasonAssetId(Long.valueOf(spec.getAttribute("seasonAssetId")));
				}
			}
			Asset.setPaths(root, null);
			assets.add(root);
		}
		return assets;
	}

	private Asset readAsset(Element element) {
		AssetType assetType = AssetType.forElementName(element.getTagName());
		// A known element name maps to its enum constant name, e.g. "BoxCover" gives "BOXCOVER";
		// an unknown tag is kept as written and becomes a plain Item unless it equals a group type
		// name.
		String type = assetType != null ? assetType.name() : element.getTagName();
		Asset asset;
		if (isGroupType(type)) {
			Group group = new Group();
			group.setType(type);
			asset = group;
		} else {
			// A File element is a File (an Item of type FILE), the original or a historical copy.
			Item item = AssetType.FILE.name().equals(type) ? new File() : new Item();
			item.setType(type);
			asset = item;
		}
		if (hasText(element.getAttribute("assetId"))) {
			asset.setId(Long.parseLong(element.getAttribute("assetId")));
		}
		if (hasText(element.getAttribute("originalAssetId"))) {
			asset.setOriginalAssetID(Long.valueOf(element.getAttribute("originalAssetId")));
		}
		ECMFFieldBinder fieldBinder = new ECMFFieldBinder();
		List<Long> referencedTitleIds = null;
		for (Element child : children(element)) {
			String name = child.getTagName();
			if (FIELDS.equals(name)) {
				// The Fields element is copied into a new document as its root, so ECMFFieldBinder
				// works on it as a whole document.
				Document fieldDoc = XmlUtil.borrowDocumentBuilder().newDocument();
				fieldDoc.appendChild(fieldDoc.importNode(child, true));
				for (Field field : fieldBinder.extractXPaths(fieldDoc)) {
					asset.addField(field);
				}
			} else if (ECMFFieldBinder.UNPARSABLE_FIELDS.equals(name)) {
				for (Field field : fieldBinder.extractUnparsableFields(child)) {
					asset.addField(field);
				}
			} else if (REFERENCED_TITLE_ID.equals(name)) {
				// The list is created on the first ReferencedTitleId even when its text is blank,
				// so a Group with only blank ids still gets an empty list; on an Item the ids are
				// dropped.
				if (referencedTitleIds == null) {
					referencedTitleIds = new ArrayList<Long>();
				}
				if (hasText(child.getTextContent())) {
					referencedTitleIds.add(Long.valueOf(child.getTextContent().trim()));
				}
			} else {
				// Any other element is read as a child asset, so recursion depth follows the
				// element nesting.
				asset.addChild(readAsset(child));
			}
		}
		if (referencedTitleIds != null && asset instanceof Group) {
			((Group) asset).setReferencedTitleIds(referencedTitleIds);
		}
		return asset;
	}

	private static boolean isGroupType(String type) {
		for (Group.GroupType groupType : Group.GroupType.values()) {
			if (groupType.name().equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasText(String text) {
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * Only element children are kept, skipping whitespace text and comments between elements.
	 */
	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}
