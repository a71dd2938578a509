// Stand-in for Google Fit's Fitness entry point (not the vendor's code): HISTORY_API is a real
// play-services Api whose client needs neither Google Play services nor an account, and
// HistoryApi keeps the history in this process instead of a Google account.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API =
            new Api<>("Fitness.HISTORY_API", new FitnessClient.Builder(), new Api.ClientKey<FitnessClient>());

    public static final HistoryApi HistoryApi = new LocalHistory();
}
