<?xml version="1.0" encoding="UTF-8"?>
<!-- A TTV or ECMF document goes to the metadata manager as it is: it binds a TTVSpec or an
     ECMFSpec root itself. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <xsl:copy-of select="."/>
  </xsl:template>
</xsl:stylesheet>
