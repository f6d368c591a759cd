/*
 * Supplies the current tenant id, user name and user id.
 */
package kd.bos.print.core.service;

public interface IUserService {
	String getTenantId();

	String getUserName();

	String getUserId();

}
