<?xml version="1.0" encoding="UTF-8"?>
<!-- Simple XSL-FO to HTML: the flow content without page layout. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format" exclude-result-prefixes="fo">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <xsl:template match="fo:root">
    <html><body><xsl:apply-templates select="fo:page-sequence/fo:flow"/></body></html>
  </xsl:template>

  <xsl:template match="fo:block|fo:block-container|fo:list-item-body|fo:flow"><div><xsl:call-template name="atts"/><xsl:apply-templates/></div></xsl:template>
  <xsl:template match="fo:inline|fo:wrapper|fo:list-item-label"><span><xsl:call-template name="atts"/><xsl:apply-templates/></span></xsl:template>
  <xsl:template match="fo:table"><table border="1" cellspacing="0"><xsl:call-template name="atts"/><xsl:apply-templates select=".//fo:table-row"/></table></xsl:template>
  <xsl:template match="fo:table-row"><tr><xsl:apply-templates/></tr></xsl:template>
  <xsl:template match="fo:table-cell">
    <td>
      <xsl:if test="@number-columns-spanned"><xsl:attribute name="colspan"><xsl:value-of select="@number-columns-spanned"/></xsl:attribute></xsl:if>
      <xsl:if test="@number-rows-spanned"><xsl:attribute name="rowspan"><xsl:value-of select="@number-rows-spanned"/></xsl:attribute></xsl:if>
      <xsl:call-template name="atts"/><xsl:apply-templates/>
    </td>
  </xsl:template>
  <xsl:template match="fo:list-block"><ul style="list-style:none"><xsl:apply-templates/></ul></xsl:template>
  <xsl:template match="fo:list-item"><li><xsl:apply-templates/></li></xsl:template>
  <xsl:template match="fo:basic-link[@internal-destination]"><a href="#{@internal-destination}"><xsl:apply-templates/></a></xsl:template>
  <xsl:template match="fo:basic-link">
    <a><xsl:attribute name="href"><xsl:call-template name="uri"><xsl:with-param name="s" select="@external-destination"/></xsl:call-template></xsl:attribute><xsl:apply-templates/></a>
  </xsl:template>
  <xsl:template match="fo:external-graphic">
    <img><xsl:attribute name="src"><xsl:call-template name="uri"><xsl:with-param name="s" select="@src"/></xsl:call-template></xsl:attribute></img>
  </xsl:template>

  <!-- url('x') or x gives x -->
  <xsl:template name="uri">
    <xsl:param name="s"/>
    <xsl:variable name="q">'"</xsl:variable>
    <xsl:choose>
      <xsl:when test="starts-with($s, 'url(')"><xsl:value-of select="translate(substring-before(substring-after($s, 'url('), ')'), $q, '')"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- id and the properties CSS shares with XSL-FO -->
  <xsl:template name="atts">
    <xsl:copy-of select="@id"/>
    <xsl:variable name="css">
      <xsl:for-each select="@font-family|@font-size|@font-weight|@font-style|@color|@background-color|@text-align|@text-decoration|@text-indent|@margin-left|@margin-right|@margin-top|@margin-bottom">
        <xsl:value-of select="concat(name(), ':', ., ';')"/>
      </xsl:for-each>
    </xsl:variable>
    <xsl:if test="string($css)"><xsl:attribute name="style"><xsl:value-of select="$css"/></xsl:attribute></xsl:if>
  </xsl:template>
</xsl:stylesheet>
