package modules

import server.FleetServer
import server.StubExpirationInfoProvider
import server.StubFaqProvider
import server.StubGeoFenceRepository
import server.StubNotificationRepository
import server.StubReportRepository
import server.StubUnitEventRepository
import server.StubUnitInfoRepository
import server.StubUnitRepository
import server.StubUserMessageRepository
import server.StubVideoRepository

/** The parts that talk to the fleet server (here its stand-ins in stubs/). */
class NetworkModule(val server: FleetServer) {
    val userMessages = StubUserMessageRepository(server)
    val expiration = StubExpirationInfoProvider(server)
    val notifications = StubNotificationRepository(server)
    val faq = StubFaqProvider(server)
    val geoFences = StubGeoFenceRepository(server)
    val reports = StubReportRepository(server)
    val units = StubUnitRepository(server)
    val unitInfo = StubUnitInfoRepository(server)
    val unitEvents = StubUnitEventRepository(server)
    val video = StubVideoRepository(server)
}
