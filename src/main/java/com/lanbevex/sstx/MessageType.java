package com.lanbevex.sstx;

/**
 * The messages sent to Unity, each the name of the C# method that receives it.
 */
public class MessageType {
	public static final String ON_INIT = "OnInit";
	public static final String ON_LOGIN = "OnLogin";
}
