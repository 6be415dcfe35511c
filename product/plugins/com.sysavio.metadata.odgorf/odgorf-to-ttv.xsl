<?xml version="1.0" encoding="UTF-8"?>
<!-- An ODG/ORF document (importVideo or importVideoWithClips: externalTitleId, name, title,
     provider, providerId) as the package of an ECMF document, which the metadata manager binds. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/*">
    <ECMFSpec>
      <Package>
        <Fields>
          <Name><xsl:value-of select="(name, title, externalTitleId)[normalize-space()][1]"/></Name>
          <xsl:if test="normalize-space(title)">
            <Title><DisplayTitle><Value><xsl:value-of select="title"/></Value></DisplayTitle></Title>
          </xsl:if>
          <xsl:if test="normalize-space(provider) or normalize-space(providerId)">
            <ProviderInfo>
              <Name><xsl:value-of select="provider"/></Name>
              <Identifier><Id><xsl:value-of select="providerId"/></Id></Identifier>
            </ProviderInfo>
          </xsl:if>
          <Identifier><Id><xsl:value-of select="externalTitleId"/></Id></Identifier>
        </Fields>
      </Package>
    </ECMFSpec>
  </xsl:template>
</xsl:stylesheet>
