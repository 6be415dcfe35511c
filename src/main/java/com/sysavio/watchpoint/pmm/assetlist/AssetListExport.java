/*
 * Builds a new DOM document for an asset list. It first resolves the named specification and the
 * title manager from the default service registry, then appends a copy of each title's metadata
 * root element under an assetList root, in the order getTitles returns them. An unknown
 * specification fails with a NOT_FOUND code before any document is built, and parser or
 * title-document failures are rethrown unchecked.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an asset list as &lt;assetList id=".." type=".."&gt; holding, in list order, the metadata
 * document of each of its titles in the given specification.
 */
public class AssetListExport<T extends AssetList> implements IAssetListExport<T>
{
    public Document export(T assetList, String spec)
    {
        Specification specification = ServiceRegistry.getDefault().lookup(ISpecificationManager.class)
                .getSpecificationByName(spec);
        if (specification == null)
        {
            throw new AssetListRuntimeException(AssetListRuntimeException.Code.NOT_FOUND, "No specification " + spec);
        }
        ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("assetList");
            root.setAttribute("id", String.valueOf(assetList.getId()));
            root.setAttribute("type", String.valueOf(assetList.getType()));
            document.appendChild(root);
            // An asset list with no titles yields a document holding only the empty assetList
            // root.
            for (Title title : assetList.getTitles())
            {
                Document metadata = titleManager.getDocument(title, specification);
                // importNode with deep set to true copies the element and its whole subtree into
                // this document, since a node owned by the title's metadata document cannot be
                // appended here directly.
                root.appendChild(document.importNode(metadata.getDocumentElement(), true));
            }
            return document;
        }
        catch (ParserConfigurationException e)
        {
            // Both checked failures become an IllegalStateException carrying the list id, so
            // export only ever throws unchecked exceptions.
            throw new IllegalStateException("Cannot export asset list " + assetList.getId(), e);
        }
        catch (TitleDocumentActionException e)
        {
            throw new IllegalStateException("Cannot export asset list " + assetList.getId(), e);
        }
    }
}
