<?xml version="1.0" encoding="UTF-8"?>
<!-- An ODG/ORF document (importVideo or importVideoWithClips: externalTitleId, name, title,
     provider, providerId) as an ECMF document, which the metadata manager binds: a package named
     by the document, with its single title, which holds the title's fields and its external id. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/*">
    <ECMFSpec>
      <Package>
        <Title>
          <Fields>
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
        </Title>
        <Fields>
          <Name><xsl:value-of select="(name, title, externalTitleId)[normalize-space()][1]"/></Name>
        </Fields>
      </Package>
    </ECMFSpec>
  </xsl:template>
</xsl:stylesheet>
