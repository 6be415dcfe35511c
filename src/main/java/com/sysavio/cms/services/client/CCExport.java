/*
 * Writes content classes fetched through the proxy into one UTF-8 XML file, wrapping every
 * exported document body in a single contentclass-list root element. parseIds splits the id
 * string, then handleExport asks the proxy for each id's XML, strips its XML declaration and
 * appends the rest. Error replies and unexpected replies are printed to the console and left out
 * of the file.
 */
package com.sysavio.cms.services.client;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CCExport {

  private CCExport() {
  }

	public static void handleExport(ContentClassServiceProxy proxy, String contentClassIds, String fileName, String partner) {
	  if(fileName == null) {
	    return;
	  }
		System.out.println("===> start export ...");
		List<String> ids = parseIds(contentClassIds);
		File file = new File(fileName);

		try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"); 		writer.write("\n");
			writer.write("<contentclass-list>"); 		writer.write("\n");

			// Any partner value other than "ignore" (compared ignoring case), including null, asks
			// the proxy to export partners as well.
			boolean exportPartners = !"ignore".equalsIgnoreCase(partner);
			
			for (String ccId : ids) {
				System.out.println("Exporting Content Class with id " + ccId  + "...");
				String resp = proxy.exportXml(ccId, exportPartners);

				if (resp == null) {
					continue;
				}
				if (resp.startsWith("Error:")) {
					System.out.println(resp);
					continue;
				} else if (resp.startsWith("<?xml")) {
					// Everything up to the first '>' is dropped, so each document's own
					// declaration is removed and the fragment can sit inside the one root element;
					// for example "<?xml version=\"1.0\"?><cc/>" leaves "<cc/>".
					int idx = resp.indexOf('>');
					String sub = resp.substring(idx + 1);
					if (sub.trim().startsWith("<errors")) {
						System.out.println(sub);
						continue;
					} else {
						writer.write(sub); writer.write("\n");
						System.out.println("Exported.");
					}
				} else {
					System.out.println("Invalid response: " + resp);
					continue;
				}
			}
			
			writer.write("</contentclass-list>"); 		writer.write("\n");
		} catch (Exception ex) {
			System.out.println("Could not open export file " + fileName);
			ex.printStackTrace();
			return;
		}

		System.out.println("===> end export ...");
		

	}

	private static List<String> parseIds(String idList) {
		List<String> ids = new ArrayList<>();
		// Commas, spaces and tabs all act as separators, and runs of them produce no empty tokens,
		// so "a, b\tc" gives [a, b, c] and an empty string gives an empty list.
		StringTokenizer tkz = new StringTokenizer(idList, ", \t");
		while (tkz.hasMoreTokens()) {
			ids.add(tkz.nextToken());
		}
		return ids;
	}
}
