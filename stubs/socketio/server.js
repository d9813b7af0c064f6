// Stand-in for the cloud whiteboard's socket.io relay server (socketio_server_url), which can't be had here.
// socket.io 2.x (Engine.IO v3), as the app's io.socket:socket.io-client 1.0.2 expects.
// Usage: node server.js PORT   (binds 127.0.0.1; PORT 0 takes a free port; prints "listening on PORT").
// Protocol (event/DrawEventClient): every socket emits "join" {roomId} on connect; the host makes the
// 8-digit room id and the first join opens the room, later joins enter it. Each event below comes as
// {roomId, <event>: value} and goes to the others in the sender's room as that value alone (drawing, delete,
// lock, unlock, clearAll, collaborate, wallpaper, page, toolbar), or whole when it has no such key:
// "sync" {roomId} (a joiner's request, to the others) and the host's full sync reply (to the joiners that
// asked, else the others), "disconnectAll" {roomId}. A bad room id, or an event for a room the socket is not
// in, gets a socket.io error packet (and an {error} ack when an ack callback is given). A room closes when
// its last socket leaves.
const http = require('http');
const server = http.createServer();
const io = require('socket.io')(server, { serveClient: false });

const RELAYED = ['drawing', 'delete', 'lock', 'unlock', 'clearAll', 'sync', 'collaborate', 'wallpaper',
    'page', 'toolbar', 'disconnectAll'];
const rooms = new Map(); // roomId -> { members: Set of socket ids, pendingSync: Set of socket ids }
const log = (...a) => console.error('socketio:', ...a);

function leave(socket) {
    const id = socket.roomId, room = id && rooms.get(id);
    socket.roomId = null;
    if (!room) return;
    room.members.delete(socket.id);
    room.pendingSync.delete(socket.id);
    if (room.members.size === 0) {
        rooms.delete(id);
        log('room', id, 'closed');
    }
}

function fail(socket, ack, message) {
    socket.error({ message });
    if (ack) ack({ error: message });
}

io.on('connection', (socket) => {
    socket.roomId = null;

    const handlers = {};
    handlers.join = (data, ack) => {
        const id = data && data.roomId != null ? String(data.roomId) : '';
        if (!/^\d{8}$/.test(id)) return fail(socket, ack, 'room id must be 8 digits');
        if (socket.roomId !== id) leave(socket);
        let room = rooms.get(id);
        if (!room) {
            rooms.set(id, room = { members: new Set(), pendingSync: new Set() });
            log('room', id, 'opened by', socket.id);
        }
        room.members.add(socket.id);
        socket.roomId = id;
        if (ack) ack({ roomId: id, members: room.members.size });
    };

    for (const event of RELAYED) {
        handlers[event] = (data, ack) => {
            const room = socket.roomId && rooms.get(socket.roomId);
            if (!room) return fail(socket, ack, 'not in a room: join first');
            if (data && data.roomId != null && String(data.roomId) !== socket.roomId) {
                return fail(socket, ack, 'not in room ' + data.roomId);
            }
            const value = data && typeof data === 'object' && event in data ? data[event] : data;
            let targets = [...room.members].filter((m) => m !== socket.id);
            if (event === 'sync' && data && 'pages' in data) { // the host's reply goes to the joiners that asked
                const asked = targets.filter((m) => room.pendingSync.has(m));
                if (asked.length) targets = asked;
                targets.forEach((m) => room.pendingSync.delete(m));
            } else if (event === 'sync') {
                room.pendingSync.add(socket.id);
            }
            for (const m of targets) io.to(m).emit(event, value);
            if (ack) ack({ delivered: targets.length });
        };
    }

    // Handled in a middleware, which runs as the packet arrives: socket.io 2.5 calls listeners a tick later
    // and drops them once the socket has disconnected, which would lose the event that DrawEventClient
    // sends right before it disconnects (sendDisconnectAll, then destroy).
    socket.use(([event, data, ack], next) => {
        if (handlers[event]) handlers[event](data, typeof ack === 'function' ? ack : null);
        next();
    });
    socket.on('disconnect', () => leave(socket));
});

server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
    console.log('listening on ' + server.address().port);
});
