<?xml version="1.0" encoding="UTF-8"?>
<!-- The TTV specification is the metadata manager's own model: a TTV document translates to and
     from TTV unchanged. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <xsl:copy-of select="."/>
  </xsl:template>
</xsl:stylesheet>
