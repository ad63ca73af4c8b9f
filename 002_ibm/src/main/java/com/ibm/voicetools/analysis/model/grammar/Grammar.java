package com.ibm.voicetools.analysis.model.grammar;

/**
 * One grammar a recognizer session defined or used, identified by session and id; its detail is
 * the grammar's text or URI as the trace shows it.
 */
public class Grammar
{
	private String session;
	private String id;
	private String language;
	private String detail;

	public String getSession()
	{
		return session;
	}
	public void setSession(String s)
	{
		session = s;
	}
	public String getId()
	{
		return id;
	}
	public void setId(String s)
	{
		id = s;
	}
	public String getLanguage()
	{
		return language;
	}
	public void setLanguage(String s)
	{
		language = s;
	}
	public String getDetail()
	{
		return detail;
	}
	public void setDetail(String s)
	{
		detail = s;
	}
}
