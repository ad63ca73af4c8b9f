<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the call flow's intermediate XML (written by the call flow designer on save: start,
     statement, prompt, decision, goto and globalgrammar elements, each node's first "link" naming the
     next node and its "response" children the caller's choices) into VoiceXML: one form a node, in
     the order the flow reaches them, Start first. Reusable dialog components (rdc:*) are copied; with
     RDCs the generator merges the forms into one, so jumps then go to form items named by node id. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2001/vxml" xmlns:rdc="http://jakarta.apache.org/taglibs/rdc-1.0"
    exclude-result-prefixes="rdc">

  <xsl:output method="xml" indent="yes"/>

  <xsl:param name="goBackGrammar" select="'go back'"/>
  <xsl:param name="lang5" select="'en-US'"/>
  <xsl:param name="vxmlVersion" select="'2.1'"/>
  <xsl:param name="hasRDCs" select="'false'"/>
  <xsl:param name="isJSV" select="'false'"/>
  <xsl:param name="previousPromptString" select="'&quot;&quot;'"/>
  <xsl:param name="JSVContentTypeString"/>
  <xsl:param name="globalGrammarLabel"/>
  <xsl:param name="beginCallFlowLabel"/>
  <xsl:param name="endCallFlowLabel"/>
  <xsl:param name="groupComment"/>
  <xsl:param name="RDCCoreSubmit"/>
  <xsl:param name="groupFileName"/>

  <xsl:variable name="rdcNamespace" select="'http://jakarta.apache.org/taglibs/rdc-1.0'"/>

  <xsl:template match="/">
    <xsl:if test="$isJSV = 'true' and $JSVContentTypeString">
      <xsl:text>&#10;</xsl:text>
      <xsl:value-of select="$JSVContentTypeString" disable-output-escaping="yes"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:if>
    <xsl:if test="$hasRDCs = 'true' and $RDCCoreSubmit">
      <xsl:if test="$isJSV != 'true'"><xsl:text>&#10;</xsl:text></xsl:if>
      <xsl:value-of select="$RDCCoreSubmit" disable-output-escaping="yes"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:if>
    <vxml version="{$vxmlVersion}" xml:lang="{$lang5}">
      <xsl:comment><xsl:value-of select="$beginCallFlowLabel"/></xsl:comment>
      <var name="lastResult"/>
      <xsl:if test="//globalgrammar/response">
        <xsl:comment><xsl:value-of select="$globalGrammarLabel"/></xsl:comment>
        <xsl:apply-templates select="//globalgrammar/response" mode="global"/>
      </xsl:if>
      <xsl:apply-templates select="//start"/>
      <xsl:apply-templates select="//prompt | //statement | //decision"/>
      <xsl:comment><xsl:value-of select="$endCallFlowLabel"/></xsl:comment>
    </vxml>
  </xsl:template>

  <!-- a command the caller may say anywhere: a link to the node its go-to names -->
  <xsl:template match="response" mode="global">
    <link next="#{@gotoid}">
      <xsl:call-template name="choices"/>
    </link>
  </xsl:template>

  <xsl:template match="start">
    <form id="Start">
      <block name="Start">
        <xsl:call-template name="jump">
          <xsl:with-param name="to" select="(@next | link/@next)[1]"/>
        </xsl:call-template>
      </block>
    </form>
  </xsl:template>

  <xsl:template name="jump">
    <xsl:param name="to"/>
    <xsl:if test="string($to)">
      <xsl:choose>
        <xsl:when test="$hasRDCs = 'true'"><goto nextitem="{$to}"/></xsl:when>
        <xsl:otherwise><goto next="#{$to}"/></xsl:otherwise>
      </xsl:choose>
    </xsl:if>
  </xsl:template>

  <!-- what a node says: its prompt items (text, say-as markup, breaks, recorded audio), or its text -->
  <xsl:template name="say">
    <xsl:choose>
      <xsl:when test="sprompts/sprompt">
        <xsl:for-each select="sprompts/sprompt">
          <xsl:choose>
            <xsl:when test="string(@src)"><audio src="{@src}"><xsl:call-template name="markup"/></audio></xsl:when>
            <xsl:otherwise><xsl:call-template name="markup"/></xsl:otherwise>
          </xsl:choose>
          <xsl:text> </xsl:text>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise><xsl:call-template name="text"><xsl:with-param name="text" select="@description"/></xsl:call-template></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a text, where the caller's last answer is spoken in place of the confirmation's placeholder
       (the designer saves the placeholder <previous answer> as <"previous answer">, the
       previousPromptString in its angle brackets) -->
  <xsl:template name="text">
    <xsl:param name="text"/>
    <xsl:variable name="answer" select="concat('&lt;', $previousPromptString, '&gt;')"/>
    <xsl:choose>
      <xsl:when test="contains($text, $answer)">
        <xsl:value-of select="substring-before($text, $answer)"/><value expr="lastResult"/>
        <xsl:call-template name="text"><xsl:with-param name="text" select="substring-after($text, $answer)"/></xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="markup">
    <xsl:choose>
      <xsl:when test="@markup = 'break'"><break/></xsl:when>
      <xsl:when test="string(@markup) and @markup != 'tts'"><say-as interpret-as="{@markup}"><xsl:value-of select="@value"/></say-as></xsl:when>
      <xsl:otherwise><xsl:call-template name="text"><xsl:with-param name="text" select="@value"/></xsl:call-template></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a link back to the node named by "back", when the caller says the go-back words -->
  <xsl:template name="goBack">
    <xsl:if test="string(@back)">
      <link next="#{@back}">
        <grammar mode="voice" version="1.0" root="{generate-id(@back)}">
          <rule id="{generate-id(@back)}"><item><xsl:value-of select="$goBackGrammar"/></item></rule>
        </grammar>
      </link>
    </xsl:if>
  </xsl:template>

  <!-- a grammar of the response's words: its value and its alternates -->
  <xsl:template name="choices">
    <grammar mode="voice" version="1.0" root="{generate-id()}">
      <rule id="{generate-id()}">
        <one-of>
          <item><xsl:value-of select="@value"/></item>
          <xsl:for-each select="alternate"><item><xsl:value-of select="@value"/></item></xsl:for-each>
        </one-of>
      </rule>
    </grammar>
  </xsl:template>

  <!-- prompts and confirmations: a field the caller answers, by a choice, a built-in type or a grammar -->
  <xsl:template match="prompt">
    <form id="{@id}">
      <xsl:call-template name="goBack"/>
      <field name="{@id}">
        <xsl:if test="builtin"><xsl:attribute name="type"><xsl:value-of select="builtin/@value"/></xsl:attribute></xsl:if>
        <prompt>
          <xsl:if test="@bargein = 'true' or @bargein = 'false'"><xsl:attribute name="bargein"><xsl:value-of select="@bargein"/></xsl:attribute></xsl:if>
          <xsl:call-template name="say"/>
        </prompt>
        <xsl:for-each select="grammar"><grammar src="{@value}"/></xsl:for-each>
        <xsl:for-each select="response">
          <option value="{@value}"><xsl:if test="string(dtmf/@value)"><xsl:attribute name="dtmf"><xsl:value-of select="dtmf/@value"/></xsl:attribute></xsl:if><xsl:value-of select="@value"/></option>
          <xsl:for-each select="alternate[string(@value)]"><option value="{../@value}"><xsl:value-of select="@value"/></option></xsl:for-each>
        </xsl:for-each>
        <xsl:apply-templates select="catch/event[@name != 'goto']"/>
        <xsl:if test="catch/event[@name = 'goto']/link">
          <catch event="noinput nomatch" count="4">
            <xsl:call-template name="jump"><xsl:with-param name="to" select="catch/event[@name = 'goto']/link/@next"/></xsl:call-template>
          </catch>
        </xsl:if>
        <filled>
          <assign name="lastResult" expr="{@id}"/>
          <xsl:variable name="field" select="@id"/>
          <xsl:for-each select="response[link]">
            <if cond="{$field} == '{@value}'">
              <xsl:call-template name="jump"><xsl:with-param name="to" select="link/@next"/></xsl:call-template>
            </if>
          </xsl:for-each>
          <xsl:call-template name="jump"><xsl:with-param name="to" select="link[1]/@next"/></xsl:call-template>
        </filled>
      </field>
    </form>
  </xsl:template>

  <!-- help, no input and no match: what is said on the count-th time -->
  <xsl:template match="event">
    <xsl:element name="{@name}">
      <xsl:attribute name="count"><xsl:value-of select="@count"/></xsl:attribute>
      <prompt>
        <xsl:choose>
          <xsl:when test="string(speech/@audio)"><audio src="{speech/@audio}"><xsl:value-of select="speech/@tts"/></audio></xsl:when>
          <xsl:otherwise><xsl:value-of select="speech/@tts"/></xsl:otherwise>
        </xsl:choose>
      </prompt>
      <reprompt/>
    </xsl:element>
  </xsl:template>

  <!-- statements, transfers, disconnects and processing nodes -->
  <xsl:template match="statement">
    <form id="{@id}">
      <xsl:call-template name="goBack"/>
      <xsl:choose>
        <xsl:when test="@type = 'Transfer'">
          <transfer name="{@id}" bridge="false">
            <xsl:if test="string(phone/@value)"><xsl:attribute name="dest">tel:<xsl:value-of select="phone/@value"/></xsl:attribute></xsl:if>
            <prompt><xsl:call-template name="say"/></prompt>
          </transfer>
          <block><xsl:call-template name="jump"><xsl:with-param name="to" select="link[1]/@next"/></xsl:call-template></block>
        </xsl:when>
        <xsl:when test="@type = 'Disconnect'">
          <block name="{@id}">
            <prompt><xsl:call-template name="say"/></prompt>
            <xsl:choose>
              <xsl:when test="@action = 'Return'"><return/></xsl:when>
              <xsl:otherwise><disconnect/></xsl:otherwise>
            </xsl:choose>
          </block>
        </xsl:when>
        <xsl:when test="@type = 'Processing'">
          <xsl:if test="string(notes/@value)"><xsl:comment><xsl:value-of select="notes/@value"/></xsl:comment></xsl:if>
          <xsl:if test="string(code)"><script><xsl:value-of select="code"/></script></xsl:if>
          <xsl:choose>
            <xsl:when test="@isGroup = 'true'">
              <xsl:text>&#10;</xsl:text>
              <rdc:group id="{@id}">
                <xsl:text>&#10;</xsl:text>
                <xsl:comment><xsl:value-of select="$groupComment"/></xsl:comment>
                <xsl:text>&#10;</xsl:text>
              </rdc:group>
            </xsl:when>
            <xsl:when test="*[namespace-uri() = $rdcNamespace]">
              <xsl:for-each select="*[namespace-uri() = $rdcNamespace]">
                <xsl:text>&#10;</xsl:text><xsl:copy-of select="."/>
              </xsl:for-each>
            </xsl:when>
            <xsl:when test="string(processing/@value)"><subdialog name="{@id}" src="{processing/@value}"/></xsl:when>
          </xsl:choose>
          <block><xsl:call-template name="jump"><xsl:with-param name="to" select="link[1]/@next"/></xsl:call-template></block>
        </xsl:when>
        <xsl:otherwise>
          <block name="{@id}">
            <prompt><xsl:call-template name="say"/></prompt>
            <xsl:call-template name="jump"><xsl:with-param name="to" select="link[1]/@next"/></xsl:call-template>
          </block>
        </xsl:otherwise>
      </xsl:choose>
    </form>
  </xsl:template>

  <!-- a decision: its condition chooses the "true" or the "false" branch -->
  <xsl:template match="decision">
    <form id="{@id}">
      <block name="{@id}">
        <xsl:choose>
          <xsl:when test="condition">
            <if cond="{condition/@expr} {condition/@cond} {condition/@compare}">
              <xsl:call-template name="jump"><xsl:with-param name="to" select="response[@value = 'true']/link/@next"/></xsl:call-template>
              <else/>
              <xsl:call-template name="jump"><xsl:with-param name="to" select="response[@value = 'false']/link/@next"/></xsl:call-template>
            </if>
          </xsl:when>
        </xsl:choose>
        <xsl:call-template name="jump"><xsl:with-param name="to" select="link[1]/@next"/></xsl:call-template>
      </block>
    </form>
  </xsl:template>
</xsl:stylesheet>
