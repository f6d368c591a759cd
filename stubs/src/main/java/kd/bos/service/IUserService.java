// Stand-in for the platform's user service interface (a filter's "current user").
package kd.bos.service;

public interface IUserService {

    long getCurrentUserId();
}
