/*
 * Pairs a response header with a services list that may be null, where each service nests its own
 * list of jobs.
 */
package com.elvevia.elvevia.base.bean

data class EasyIssue(val header: Header, val body: List<Body>?) {
    data class Header(val rspCode: Int, val rspMsg: String)
    data class Body(val serviceId: Int, val serviceName: String, val serviceJob: List<ServiceJob>) {
        data class ServiceJob(val serviceJobId: Int, val serviceJobName: String, val serviceJobDesc: String)
    }
}
