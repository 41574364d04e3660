package modules

import server.FleetServer

/** The parts that talk to the fleet server. */
class NetworkModule(val server: FleetServer)
