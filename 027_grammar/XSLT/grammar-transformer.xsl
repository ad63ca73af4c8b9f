<?xml version="1.0" encoding="UTF-8"?>
<!-- SRGS XML grammar to SRGS ABNF (the grammar conversion wizard's XML to ABNF). The parameter encoding names the
     encoding written in the ABNF header. Elements are matched by local name, with or without the grammar namespace. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="encoding" select="'UTF-8'"/>

  <xsl:template match="/*[local-name()='grammar']">
    <xsl:text>#ABNF 1.0 </xsl:text><xsl:value-of select="$encoding"/><xsl:text>;&#13;&#10;</xsl:text>
    <xsl:if test="@xml:lang">
      <xsl:text>language </xsl:text><xsl:value-of select="@xml:lang"/><xsl:text>;&#13;&#10;</xsl:text>
    </xsl:if>
    <xsl:text>mode </xsl:text>
    <xsl:value-of select="@mode"/><xsl:if test="not(@mode)">voice</xsl:if>
    <xsl:text>;&#13;&#10;</xsl:text>
    <xsl:if test="@root">
      <xsl:text>root $</xsl:text><xsl:value-of select="@root"/><xsl:text>;&#13;&#10;</xsl:text>
    </xsl:if>
    <xsl:if test="@tag-format">
      <xsl:text>tag-format &lt;</xsl:text><xsl:value-of select="@tag-format"/><xsl:text>&gt;;&#13;&#10;</xsl:text>
    </xsl:if>
    <xsl:for-each select="*[local-name()='meta']">
      <xsl:choose><xsl:when test="@http-equiv">http-equiv</xsl:when><xsl:otherwise>meta</xsl:otherwise></xsl:choose>
      <xsl:text> "</xsl:text><xsl:value-of select="@name | @http-equiv"/><xsl:text>" is "</xsl:text>
      <xsl:value-of select="@content"/><xsl:text>";&#13;&#10;</xsl:text>
    </xsl:for-each>
    <xsl:for-each select="*[local-name()='tag']">
      <xsl:apply-templates select="."/><xsl:text>;&#13;&#10;</xsl:text>
    </xsl:for-each>
    <xsl:apply-templates select="*[local-name()='rule']"/>
    <xsl:text>&#13;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="*[local-name()='rule']">
    <xsl:text>&#13;&#10;</xsl:text>
    <xsl:if test="@scope='public'">public </xsl:if>
    <xsl:text>$</xsl:text><xsl:value-of select="@id"/><xsl:text> =</xsl:text>
    <xsl:call-template name="sequence"/>
    <xsl:text>;&#13;&#10;</xsl:text>
  </xsl:template>

  <!-- the children of a rule or item, one after another; text is a sequence of tokens -->
  <xsl:template name="sequence">
    <xsl:for-each select="node()[self::* and local-name()!='example' or self::text() and normalize-space()]">
      <xsl:text> </xsl:text>
      <xsl:choose>
        <xsl:when test="self::text()"><xsl:value-of select="normalize-space()"/></xsl:when>
        <xsl:otherwise><xsl:apply-templates select="."/></xsl:otherwise>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="*[local-name()='item']">
    <xsl:if test="@weight"><xsl:text>/</xsl:text><xsl:value-of select="@weight"/><xsl:text>/ </xsl:text></xsl:if>
    <xsl:choose>
      <xsl:when test="@repeat='0-1'"><xsl:text>[</xsl:text><xsl:call-template name="sequence"/><xsl:text> ]</xsl:text></xsl:when>
      <xsl:otherwise>
        <xsl:text>(</xsl:text><xsl:call-template name="sequence"/><xsl:text> )</xsl:text>
        <xsl:if test="@repeat">
          <xsl:text> &lt;</xsl:text><xsl:value-of select="@repeat"/>
          <xsl:if test="@repeat-prob"><xsl:text> /</xsl:text><xsl:value-of select="@repeat-prob"/><xsl:text>/</xsl:text></xsl:if>
          <xsl:text>&gt;</xsl:text>
        </xsl:if>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name()='one-of']">
    <xsl:text>(</xsl:text>
    <xsl:for-each select="*[local-name()='item']">
      <xsl:if test="position() &gt; 1"><xsl:text> |</xsl:text></xsl:if>
      <xsl:text> </xsl:text><xsl:apply-templates select="."/>
    </xsl:for-each>
    <xsl:text> )</xsl:text>
  </xsl:template>

  <xsl:template match="*[local-name()='ruleref']">
    <xsl:choose>
      <xsl:when test="@special"><xsl:text>$</xsl:text><xsl:value-of select="@special"/></xsl:when>
      <xsl:when test="starts-with(@uri, '#')"><xsl:text>$</xsl:text><xsl:value-of select="substring(@uri, 2)"/></xsl:when>
      <xsl:otherwise><xsl:text>$&lt;</xsl:text><xsl:value-of select="@uri"/><xsl:text>&gt;</xsl:text></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name()='tag']">
    <xsl:choose>
      <xsl:when test="contains(., '}')"><xsl:text>{!{</xsl:text><xsl:value-of select="."/><xsl:text>}!}</xsl:text></xsl:when>
      <xsl:otherwise><xsl:text>{</xsl:text><xsl:value-of select="."/><xsl:text>}</xsl:text></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name()='token']">
    <xsl:text>"</xsl:text><xsl:value-of select="normalize-space()"/><xsl:text>"</xsl:text>
  </xsl:template>
</xsl:stylesheet>
