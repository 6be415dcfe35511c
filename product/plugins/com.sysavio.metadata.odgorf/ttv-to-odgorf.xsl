<?xml version="1.0" encoding="UTF-8"?>
<!-- A TTV document (TTVSpec; its first asset is the package, its TITLE item the title) as an
     ODG/ORF importVideo document. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/">
    <xsl:variable name="p" select="/*/*[1]/*[local-name() = 'Fields']"/>
    <xsl:variable name="t" select="/*/*[@type = 'TITLE'][1]/*[local-name() = 'Fields']"/>
    <importVideo>
      <externalTitleId><xsl:value-of select="$t/*[local-name() = 'Identifier']/*[local-name() = 'Id']"/></externalTitleId>
      <name><xsl:value-of select="$p/*[local-name() = 'Name']"/></name>
      <title><xsl:value-of select="$t/*[local-name() = 'Title']/*[local-name() = 'DisplayTitle']/*[local-name() = 'Value']"/></title>
      <provider><xsl:value-of select="$t/*[local-name() = 'ProviderInfo']/*[local-name() = 'Name']"/></provider>
      <providerId><xsl:value-of select="$t/*[local-name() = 'ProviderInfo']/*[local-name() = 'Identifier']/*[local-name() = 'Id']"/></providerId>
    </importVideo>
  </xsl:template>
</xsl:stylesheet>
