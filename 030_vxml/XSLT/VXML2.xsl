<?xml version="1.0" encoding="UTF-8"?>
<!-- VoiceXML 1.0 to VoiceXML 2 (the VoiceXML conversion wizard's transform, between its pre-process and post-process).
     Parameters: vxmlVersion, the version the catalog's VoiceXML DTD declares; lang5, the language (en-US) of a page
     that names none. Everything else is copied; elements keep their namespace and are matched by local name.
     A %VXMLCOMMENT_key% comment on its own line becomes the message of that key in the post-process. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml"/>
  <xsl:param name="lang5" select="'en-US'"/>
  <xsl:param name="vxmlVersion" select="'2.0'"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <!-- version, lang and base become version, xml:lang and xml:base -->
  <xsl:template match="*[local-name()='vxml']">
    <xsl:copy>
      <xsl:apply-templates select="@*[not(local-name()='version' or local-name()='lang' or local-name()='base')]"/>
      <xsl:attribute name="version"><xsl:value-of select="$vxmlVersion"/></xsl:attribute>
      <xsl:attribute name="xml:lang">
        <xsl:choose>
          <xsl:when test="@xml:lang | @lang"><xsl:value-of select="(@xml:lang | @lang)[1]"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="$lang5"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:if test="@base | @xml:base">
        <xsl:attribute name="xml:base"><xsl:value-of select="(@base | @xml:base)[1]"/></xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>

  <!-- caching: safe fetches anew (maxage 0), fast is the default -->
  <xsl:template match="@caching">
    <xsl:if test=". = 'safe'"><xsl:attribute name="maxage">0</xsl:attribute></xsl:if>
  </xsl:template>

  <!-- the telephone events are connection events -->
  <xsl:template match="@event">
    <xsl:attribute name="event">
      <xsl:call-template name="replace">
        <xsl:with-param name="text">
          <xsl:call-template name="replace">
            <xsl:with-param name="text" select="."/>
            <xsl:with-param name="from" select="'telephone.disconnect'"/>
            <xsl:with-param name="to" select="'connection.disconnect'"/>
          </xsl:call-template>
        </xsl:with-param>
        <xsl:with-param name="from" select="'error.telephone'"/>
        <xsl:with-param name="to" select="'error.connection'"/>
      </xsl:call-template>
    </xsl:attribute>
  </xsl:template>

  <xsl:template name="replace">
    <xsl:param name="text"/>
    <xsl:param name="from"/>
    <xsl:param name="to"/>
    <xsl:choose>
      <xsl:when test="contains($text, $from)">
        <xsl:value-of select="concat(substring-before($text, $from), $to)"/>
        <xsl:call-template name="replace">
          <xsl:with-param name="text" select="substring-after($text, $from)"/>
          <xsl:with-param name="from" select="$from"/>
          <xsl:with-param name="to" select="$to"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- DTMF grammars are grammars of mode dtmf -->
  <xsl:template match="*[local-name()='dtmf']">
    <xsl:element name="grammar" namespace="{namespace-uri()}">
      <xsl:attribute name="mode">dtmf</xsl:attribute>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:element>
  </xsl:template>

  <!-- an external JSGF grammar stays as it is: a comment asks to convert it -->
  <xsl:template match="*[local-name()='grammar'][@src and contains(@type, 'jsgf')]">
    <xsl:text>&#10;</xsl:text><xsl:comment>%VXMLCOMMENT_jsgf%</xsl:comment><xsl:text>&#10;</xsl:text>
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <!-- speech markup of VoiceXML 1.0: its SSML names -->
  <xsl:template match="*[local-name()='emp']">
    <xsl:element name="emphasis" namespace="{namespace-uri()}"><xsl:apply-templates select="@*|node()"/></xsl:element>
  </xsl:template>

  <xsl:template match="*[local-name()='pros']">
    <xsl:element name="prosody" namespace="{namespace-uri()}">
      <xsl:apply-templates select="@*[local-name()!='vol']"/>
      <xsl:if test="@vol"><xsl:attribute name="volume"><xsl:value-of select="@vol"/></xsl:attribute></xsl:if>
      <xsl:apply-templates select="node()"/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="*[local-name()='div']">
    <xsl:element name="p" namespace="{namespace-uri()}"><xsl:apply-templates select="@*[local-name()!='type']|node()"/></xsl:element>
  </xsl:template>

  <xsl:template match="*[local-name()='div'][@type='sentence']">
    <xsl:element name="s" namespace="{namespace-uri()}"><xsl:apply-templates select="@*[local-name()!='type']|node()"/></xsl:element>
  </xsl:template>

  <xsl:template match="*[local-name()='sayas']">
    <xsl:choose>
      <xsl:when test="@phon">
        <xsl:element name="phoneme" namespace="{namespace-uri()}">
          <xsl:attribute name="ph"><xsl:value-of select="@phon"/></xsl:attribute><xsl:apply-templates/>
        </xsl:element>
      </xsl:when>
      <xsl:when test="@sub">
        <xsl:element name="sub" namespace="{namespace-uri()}">
          <xsl:attribute name="alias"><xsl:value-of select="@sub"/></xsl:attribute><xsl:apply-templates/>
        </xsl:element>
      </xsl:when>
      <xsl:otherwise>
        <xsl:element name="say-as" namespace="{namespace-uri()}">
          <xsl:attribute name="interpret-as"><xsl:value-of select="@class"/></xsl:attribute><xsl:apply-templates/>
        </xsl:element>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name()='break']">
    <xsl:copy>
      <xsl:if test="@msecs"><xsl:attribute name="time"><xsl:value-of select="@msecs"/>ms</xsl:attribute></xsl:if>
      <xsl:if test="@size">
        <xsl:attribute name="strength">
          <xsl:choose>
            <xsl:when test="@size = 'small'">weak</xsl:when>
            <xsl:when test="@size = 'large'">strong</xsl:when>
            <xsl:otherwise><xsl:value-of select="@size"/></xsl:otherwise>
          </xsl:choose>
        </xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="@*[local-name()!='msecs' and local-name()!='size']"/>
    </xsl:copy>
  </xsl:template>

  <!-- value speaks its expression: the TTS attributes class, mode and recsrc are gone -->
  <xsl:template match="*[local-name()='value']">
    <xsl:copy><xsl:apply-templates select="@expr"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
