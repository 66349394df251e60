/*
 * Response holding a list of TemplateItem entries, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.TemplateItem;

import java.util.List;

public class TemplateListResponse extends BaseResponse {

	private List<TemplateItem> templates;

	public List<TemplateItem> getTemplates() {
		return templates;
	}

}
