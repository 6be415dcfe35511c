<?xml version="1.0" encoding="UTF-8"?>
<!-- Field extraction of FieldBinder.extractXPaths: one entry per attribute and per element
     without child elements, "indexedXPath==value", each followed by the line
     "#ttv#ttv#ttv#ttv#". Every step of the path carries its position among the same-named
     siblings in braces: /tns:Fields{1}/tns:Title{2}/@lang==en -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="*">
    <xsl:variable name="path">
      <xsl:for-each select="ancestor-or-self::*">
        <xsl:text>/</xsl:text>
        <xsl:value-of select="local-name()"/>
        <xsl:text>{</xsl:text>
        <xsl:value-of select="count(preceding-sibling::*[name() = name(current())]) + 1"/>
        <xsl:text>}</xsl:text>
      </xsl:for-each>
    </xsl:variable>
    <xsl:for-each select="@*">
      <xsl:value-of select="$path"/>
      <xsl:text>/@</xsl:text>
      <xsl:value-of select="name()"/>
      <xsl:text>==</xsl:text>
      <xsl:value-of select="."/>
      <xsl:text>#ttv#ttv#ttv#ttv#&#10;</xsl:text>
    </xsl:for-each>
    <!-- a leaf element is a value; the root and attribute-only elements without text are none -->
    <xsl:if test="parent::* and not(*) and (normalize-space(.) != '' or not(@*))">
      <xsl:value-of select="$path"/>
      <xsl:text>==</xsl:text>
      <xsl:value-of select="."/>
      <xsl:text>#ttv#ttv#ttv#ttv#&#10;</xsl:text>
    </xsl:if>
    <xsl:apply-templates select="*"/>
  </xsl:template>
</xsl:stylesheet>
