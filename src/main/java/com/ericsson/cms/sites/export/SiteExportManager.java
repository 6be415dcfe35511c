/*
 * Stateless bean that loads a distribution site, picks the export plug-in the site names,
 * instantiates its exporter class by reflection, and hands it the site's export parameters and its
 * site titles in the requested statuses. It answers the path written. Plug-in definitions are read
 * from the properties resource on every call, under keys ending in .class, .params and .extension.
 * When the caller gives no path, a uniquely named file is first created in the export directory.
 */
package com.ericsson.cms.sites.export;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Exports the site titles of a distribution site through the export plug-in that the site names
 * (cms/SiteExportManager/local). The plug-ins are listed in export-plugins.properties beside this
 * class; a file made without a given path goes to ${com.sysavio.cms.product.dir}/sites/export.
 */
@Stateless
public class SiteExportManager implements ISiteExportManager {

	private static final Logger logger = Logger.getLogger(SiteExportManager.class);

	private static final String PLUGINS = "export-plugins.properties";
	private static final String EXPORT_DIR = "sites" + File.separator + "export";

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	public String exportTitles(int siteId, List<DistributionStatus> statuses) {
		DistributionSite site = getSite(siteId);
		// Falls back to the working directory when the system property is unset, giving
		// ./sites/export.
		File dir = new File(System.getProperty("com.sysavio.cms.product.dir", "."), EXPORT_DIR);
		try {
			// An existing directory is used as it is; failing to create it surfaces as a
			// SiteManagementException like any other IOException here.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Cannot create " + dir);
			}
			// The plug-in's extension key picks the file suffix, txt when the key is missing;
			// plug-in csv with csv.extension=csv on site 7 gives a name starting site_7_, then a
			// random part, then .csv.
			String extension = readPlugins().getProperty(site.getExportPluginName() + ".extension", "txt");
			// createTempFile creates the file empty under a unique name, so two exports of one
			// site do not share a path.
			File file = File.createTempFile("site_" + siteId + "_", "." + extension, dir);
			return export(site, statuses, file.getAbsolutePath());
		} catch (IOException e) {
			throw new SiteManagementException(e);
		}
	}

	@Override
	public String exportTitles(int siteId, List<DistributionStatus> statuses, String filePath) {
		return export(getSite(siteId), statuses, filePath);
	}

	@Override
	public Set<ExportPlugin> getAllPlugins() {
		Properties properties = readPlugins();
		Set<ExportPlugin> plugins = new HashSet<ExportPlugin>();
		for (String key : properties.stringPropertyNames()) {
			if (!key.endsWith(".class")) {
				continue;
			}
			// Strips the .class suffix: key csv.class gives plug-in name csv, whose parameters are
			// then read from csv.params.
			String name = key.substring(0, key.length() - ".class".length());
			ExportPlugin plugin = new ExportPlugin(name, properties.getProperty(key).trim());
			// Parameter names are comma-separated and trimmed; blank entries are skipped, and a
			// missing key gives no parameters.
			for (String param : properties.getProperty(name + ".params", "").split(",")) {
				if (!param.trim().isEmpty()) {
					plugin.getParamNames().add(param.trim());
				}
			}
			plugins.add(plugin);
		}
		return plugins;
	}

	@SuppressWarnings("unchecked")
	private String export(DistributionSite site, List<DistributionStatus> statuses, String filePath) {
		ExportPlugin plugin = null;
		// Matching ignores case, and if several names match, the last one the HashSet iterates is
		// kept.
		for (ExportPlugin candidate : getAllPlugins()) {
			if (candidate.getName().equalsIgnoreCase(site.getExportPluginName())) {
				plugin = candidate;
			}
		}
		if (plugin == null) {
			throw new SiteManagementException("No export plug-in " + site.getExportPluginName() + " for site "
					+ site.getName());
		}
		ISiteExporter exporter;
		try {
			// The exporter class needs a no-argument constructor; a missing class or constructor
			// becomes a SiteManagementException.
			exporter = (ISiteExporter) Class.forName(plugin.getExporterClass()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SiteManagementException(e);
		}
		Map<String, String> params = site.getExportConfParams();
		exporter.setParams(params);
		// Titles are ordered by id, so the exporter receives them in a stable order.
		List<DistributionSiteTitle> siteTitles = getSession()
				.createQuery("from DistributionSiteTitle t where t.distributionSite.id = :siteId "
						+ "and t.status in (:statuses) order by t.id")
				.setParameter("siteId", site.getId()).setParameterList("statuses", statuses).list();
		logger.info("Exporting " + siteTitles.size() + " titles of site " + site.getName() + " to " + filePath);
		exporter.exportTitles(site, siteTitles, filePath);
		return filePath;
	}

	private DistributionSite getSite(int siteId) {
		DistributionSite site = (DistributionSite) getSession().get(DistributionSite.class, siteId);
		if (site == null) {
			throw new SiteNotFoundException("Distribution site not found: " + siteId);
		}
		return site;
	}

	private static Properties readPlugins() {
		Properties properties = new Properties();
		// A missing resource gives empty properties, hence no plug-ins, and any export then fails
		// with the no-plug-in exception; a read error is only logged.
		try (InputStream in = SiteExportManager.class.getResourceAsStream(PLUGINS)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			logger.error("Cannot read " + PLUGINS, e);
		}
		return properties;
	}
}
