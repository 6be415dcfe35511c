<?xml version="1.0" encoding="UTF-8"?>
<!-- A TTV document (TTVSpec: the assets side by side, each with its Fields and TTVId, children
     named by Relation/Target/Id) as an ECMF document (ECMFSpec: the root asset with its children
     nested, each element named after its asset type, fields without namespace). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>

  <xsl:key name="asset" match="/*/*" use="*[local-name() = 'Fields']/*[local-name() = 'TTVId']/*[local-name() = 'Id']"/>

  <xsl:variable name="names" as="element()*">
    <n t="BOXCOVER">BoxCover</n>
    <n t="CHAPTERLIST">ChapterList</n>
    <n t="LOGICALCLIP">LogicalClip</n>
    <n t="MOVIESEGMENTGROUP">MovieSegmentGroup</n>
    <n t="PREVIEWSEGMENTGROUP">PreviewSegmentGroup</n>
  </xsl:variable>

  <xsl:template match="/">
    <xsl:variable name="root" select="/*/*[1]"/>
    <ECMFSpec documentId="{$root/*[local-name() = 'Fields']/*[local-name() = 'TTVId']/*[local-name() = 'Id']}">
      <xsl:apply-templates select="$root"/>
    </ECMFSpec>
  </xsl:template>

  <xsl:template match="*">
    <xsl:variable name="type" select="upper-case(@type)"/>
    <xsl:element name="{($names[@t = $type], concat(substring($type, 1, 1), lower-case(substring($type, 2))))[1]}">
      <xsl:attribute name="assetId" select="*[local-name() = 'Fields']/*[local-name() = 'TTVId']/*[local-name() = 'Id']"/>
      <xsl:apply-templates select="key('asset', *[local-name() = 'Relation'][@type = 'ParentChild']/*[local-name() = 'Target']/*[local-name() = 'Id'])"/>
      <Fields>
        <xsl:apply-templates select="*[local-name() = 'Fields']/*[local-name() != 'TTVId']" mode="field"/>
      </Fields>
    </xsl:element>
  </xsl:template>

  <xsl:template match="*" mode="field">
    <xsl:element name="{local-name()}">
      <xsl:copy-of select="@*[namespace-uri() = '']"/>
      <xsl:apply-templates mode="field"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
