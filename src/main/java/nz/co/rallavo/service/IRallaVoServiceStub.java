package nz.co.rallavo.service;

import nz.co.rallavo.RallaVoServiceApi;

/**
 * The binder RallaVoService hands to its clients.
 */
public abstract class IRallaVoServiceStub extends RallaVoServiceApi.Stub {
}
