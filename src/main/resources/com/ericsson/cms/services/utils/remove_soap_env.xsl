<?xml version="1.0" encoding="UTF-8"?>
<!-- The content of the SOAP Body of a message (SoapUtil.removeSoapEnvelope). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:template match="/">
    <xsl:copy-of select="/*[local-name()='Envelope']/*[local-name()='Body']/*"/>
  </xsl:template>
</xsl:stylesheet>
