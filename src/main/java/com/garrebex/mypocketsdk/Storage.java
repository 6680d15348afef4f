package com.garrebex.mypocketsdk;

import com.garrebex.mypocketsdk.common.Request;
import com.garrebex.mypocketsdk.common.RequestAsyncTask;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * File storage API: file feed search, download, upload and delete.<br>
 * The methods returning a Request send it at once and report to the callback set on this client;
 * the methods returning a Response run on the calling thread, which must not be the UI thread.
 */
public class Storage extends ApiClient {

	/**
	 * Searches the file feed.
	 * @param query search conditions (SearchQuery.stringValueForFeed)
	 * @param offset index of the first entry; 0 leaves it to the server
	 * @param limit maximum number of entries; 0 leaves it to the server
	 * @param option search options (SearchOption.stringValueForFeed)
	 * @param sort sort key, or null for the server's order
	 * @param authorized true to send the stored authorization with the request
	 * @return Request
	 * @throws ApiClientException
	 */
	public Request searchFileFeed(SearchQuery query, int offset, int limit, SearchOption option, String sort, boolean authorized) throws ApiClientException {
		return getSearchFileFeedRequest(query, offset, limit, option, sort, authorized).send();
	}

	public Response getSearchFileFeed(SearchQuery query, int offset, int limit, SearchOption option, String sort, boolean authorized) throws ApiClientException {
		return new RequestAsyncTask().requestServer(getSearchFileFeedRequest(query, offset, limit, option, sort, authorized));
	}

	/**
	 * Downloads a file; the bytes are in Response.getBinarydata().
	 * @param fileId
	 * @param mode 1 = 150px, 2 = 800px, 3 = original, 4 = 250px
	 * @param authorized true to send the stored authorization with the request
	 * @return Request
	 * @throws ApiClientException
	 */
	public Request getFile(String fileId, int mode, boolean authorized) throws ApiClientException {
		return getFileRequest(fileId, mode, authorized).send();
	}

	/**
	 * Same as getFile, run on the calling thread.
	 * @param notify true to pass the response to this client's callback as well
	 */
	public Response requestGetFile(String fileId, int mode, boolean authorized, boolean notify) throws ApiClientException {
		Response res = new RequestAsyncTask().requestServer(getFileRequest(fileId, mode, authorized));
		RequestCallback callback = getCallback();
		if (notify && callback != null) {
			if (res.getException() == null && res.getResponseCode() < 400) {
				callback.onSuccess(res);
			} else {
				callback.onFailure(res);
			}
		}
		return res;
	}

	public Request deleteFile(String fileId) throws ApiClientException {
		Request req = getAuthorizedRequest();
		req.setPath("/rest/storage/v1/files/" + fileId);
		req.setRequestMethod("DELETE");
		return req.send();
	}

	/**
	 * Uploads a local file into a folder. File name, comment, shooting date and position go as
	 * headers (FileAttribute.getRequestHeadersForUpload), the file itself as the body.
	 * @param folderId
	 * @param attribute
	 * @param filePath
	 * @return Request, which can be cancelled
	 * @throws ApiClientException
	 */
	public Request uploadFile(String folderId, FileAttribute attribute, String filePath) throws ApiClientException {
		Request req = getAuthorizedRequest();
		req.setPath("/rest/storage/v1/folders/" + folderId + "/files");
		req.setRequestMethod("POST");
		List<NameValuePair> headers = attribute.getRequestHeadersForUpload();
		for (int i = 0; i < headers.size(); i++) {
			req.addHeader(headers.get(i).getName(), headers.get(i).getValue());
		}
		req.setUploadFilePath(filePath);
		return req.send();
	}

	protected Request getSearchFileFeedRequest(SearchQuery query, int offset, int limit, SearchOption option, String sort, boolean authorized) throws ApiClientException {
		Request req = getRequest(authorized);
		req.setPath("/rest/storage/v1/feed");
		req.setRequestMethod("GET");
		req.addQuery(query.stringValueForFeed());
		req.addQuery(option.stringValueForFeed());
		if (offset > 0) {
			req.addParam("offset", offset);
		}
		if (limit > 0) {
			req.addParam("limit", limit);
		}
		if (sort != null) {
			req.addParam("sort", sort);
		}
		return req;
	}

	protected Request getFileRequest(String fileId, int mode, boolean authorized) throws ApiClientException {
		Request req = getRequest(authorized);
		req.setPath("/rest/storage/v1/files/" + fileId);
		req.setRequestMethod("GET");
		req.addParam("mode", mode);
		return req;
	}

	protected Request getRequest(boolean authorized) throws ApiClientException {
		if (authorized) {
			return getAuthorizedRequest();
		}
		Request req = new Request();
		req.addCallback(getCallback());
		return req;
	}

}
