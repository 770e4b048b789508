/*
 * Shows server-provided HTML content in a text view. onViewCreated binds the view and calls
 * performRequest with the WebInterface from ServiceLocator, and subclasses override that empty
 * hook to issue the actual request. On success, content that is present and passes Strings.isValid
 * is rendered through Html.fromHtml; otherwise the text is left unchanged.
 */
package sk.nornero.callme.abs.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import retrofit.client.Response;

import sk.nornero.callme.R;
import sk.nornero.callme.services.ServiceLocator;
import sk.nornero.callme.services.WebInterface;
import sk.nornero.callme.services.io.GetWebContentResponse;
import sk.nornero.callme.utils.Strings;

public abstract class AWebContentFragment extends ARegistrationFragment<GetWebContentResponse> {

    @Bind(R.id.Fragment_WebContent_content)
    protected TextView mWebContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        performRequest(ServiceLocator.get(WebInterface.class));
    }

    /**
     * This overload takes a WebInterface, so it is separate from BaseFragment's
     * performRequest(ServiceInterface), which still runs from the base onViewCreated for logged-in
     * users.
     */
    protected void performRequest(WebInterface webInterface) {
    }

    @Override
    public void success(GetWebContentResponse getWebContentResponse, Response response) {
        super.success(getWebContentResponse, response);
        if (getWebContentResponse != null && Strings.isValid(getWebContentResponse.content)) {
            mWebContent.setText(Html.fromHtml(getWebContentResponse.content));
        }
    }
}
