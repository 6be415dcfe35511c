package com.mediakind.neptune.azurevideoindexer.client;

public class AzureVideoIndexerClient {
}
