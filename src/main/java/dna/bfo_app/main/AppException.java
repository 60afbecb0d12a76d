/*
 * Application exception tagged with one of four kinds: network, HTTP status, XML parsing or I/O.
 * Instances are created only through the static factories. makeToast shows the message resource
 * for the exception's kind, formatting the status code into the HTTP message.
 */
package dna.bfo_app.main;

import android.content.Context;

import dna.bfo_app.R;
import dna.bfo_app.common.UIHelper;

/**
 * 应用程序异常类：按异常类型提示对应的错误信息
 */
public class AppException extends Exception {

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_XML = 0x05;
	public final static byte TYPE_IO = 0x06;

	private byte type;
	private int code;

	/**
	 * The constructor is private, so type is always one of the four constants. The HTTP kind has
	 * no cause, and the other kinds carry code 0.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			UIHelper.ToastMessage(ctx, ctx.getString(R.string.http_status_code_error, code));
			break;
		case TYPE_NETWORK:
			UIHelper.ToastMessage(ctx, R.string.network_not_connected);
			break;
		case TYPE_XML:
			UIHelper.ToastMessage(ctx, R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			UIHelper.ToastMessage(ctx, R.string.io_exception_error);
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}
}
